/*
 * Room update adapter that rewrites the apk_info row whose packageName matches the given ApkInfo,
 * setting all five columns from the entity.
 */
package app.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class UpdateApkInfo extends EntityDeletionOrUpdateAdapter<ApkInfo> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR ABORT stops the statement and rolls back its change if it breaks a constraint,
        // instead of replacing or ignoring rows.
        return "UPDATE OR ABORT `apk_info` SET `packageName` = ?,`updateTime` = ?,`enabled` = ?,`versionCode` = ?,`versionName` = ? WHERE `packageName` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement stmt, ApkInfo entity) {
        ApkInfo entity2 = entity;
        if (entity2.getPackageName() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity2.getPackageName());
        }
        stmt.bindLong(2, entity2.getUpdateTime());
        stmt.bindLong(3, entity2.getEnabled());
        stmt.bindLong(4, entity2.getVersionCode());
        if (entity2.getVersionName() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity2.getVersionName());
        }
        // Position 6 feeds the WHERE clause with the same packageName as position 1, so the key
        // itself never changes; a null name matches no row and updates nothing.
        if (entity2.getPackageName() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity2.getPackageName());
        }
    }

    public UpdateApkInfo(RoomDatabase database) {
        super(database);
    }
}
