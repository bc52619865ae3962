/*
 * Room insertion adapter that writes one ApkInfo into apk_info, binding its five fields in the
 * same order as the column list of its query.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InsertApkInfo extends EntityInsertionAdapter<ApkInfo> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR REPLACE makes an insert that clashes with an existing row's primary or unique key
        // replace that row instead of failing.
        return "INSERT OR REPLACE INTO `apk_info` (`packageName`,`updateTime`,`enabled`,`versionCode`,`versionName`) VALUES (?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement stmt, ApkInfo entity) {
        if (entity.getPackageName() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getPackageName());
        }
        // These three values are bound with no null branch, unlike the two string fields around
        // them, which bind NULL when absent.
        stmt.bindLong(2, entity.getUpdateTime());
        stmt.bindLong(3, entity.getEnabled());
        stmt.bindLong(4, entity.getVersionCode());
        if (entity.getVersionName() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity.getVersionName());
        }
    }

    public InsertApkInfo(RoomDatabase database) {
        super(database);
    }
}
