package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;


/**
 * Room insert adapter; REPLACE overwrites any existing row that conflicts on a unique key.
 */
public final class AppLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // The column list and placeholders must stay in the same order and count (32) as the binds
        // below.
        return "INSERT OR REPLACE INTO `AppLocalCardConfig` (`groupTitle`,`groupIcon`,`type`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`resizable`,`minUiEngineVer`,`settingUrl`,`displayArea`,`minWidth`,`minHeight`,`loadingIcon`,`loadingBgIcon`,`dependentPackage`,`priority`,`protocol`,`dragonflyType`,`dragonflySecure`,`dragonflyService`,`miniAppIcon`,`isDarkStyle`,`showWhenLocked`,`replacedByMiniApp`,`minColorOSVer`,`confidential`,`updateTime`,`versionCode`,`versionName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        AppLocalCardConfig appLocalCardConfig = (AppLocalCardConfig) obj;
        // Strings are bound directly; a null value here depends on the statement's bindString
        // handling.
        supportSqliteStatement.bindString(1, appLocalCardConfig.groupTitle);
        supportSqliteStatement.bindString(2, appLocalCardConfig.groupIcon);
        supportSqliteStatement.bindLong(3, appLocalCardConfig.type);
        supportSqliteStatement.bindString(4, appLocalCardConfig.name);
        supportSqliteStatement.bindString(5, appLocalCardConfig.desc);
        supportSqliteStatement.bindString(6, appLocalCardConfig.preview);
        supportSqliteStatement.bindLong(7, appLocalCardConfig.size);
        supportSqliteStatement.bindString(8, appLocalCardConfig.packageName);
        supportSqliteStatement.bindString(9, appLocalCardConfig.componentName);
        // SQLite has no boolean type, so flags are stored as 1 or 0 integers.
        supportSqliteStatement.bindLong(10, appLocalCardConfig.resizable ? 1L : 0L);
        supportSqliteStatement.bindLong(11, appLocalCardConfig.minUiEngineVer);
        supportSqliteStatement.bindString(12, appLocalCardConfig.settingUrl);
        supportSqliteStatement.bindLong(13, appLocalCardConfig.displayArea);
        supportSqliteStatement.bindLong(14, appLocalCardConfig.minWidth);
        supportSqliteStatement.bindLong(15, appLocalCardConfig.minHeight);
        supportSqliteStatement.bindString(16, appLocalCardConfig.loadingIcon);
        supportSqliteStatement.bindString(17, appLocalCardConfig.loadingBgIcon);
        supportSqliteStatement.bindString(18, appLocalCardConfig.dependentPackage);
        supportSqliteStatement.bindLong(19, appLocalCardConfig.priority);
        supportSqliteStatement.bindLong(20, appLocalCardConfig.protocol);
        supportSqliteStatement.bindLong(21, appLocalCardConfig.dragonflyType);
        supportSqliteStatement.bindLong(22, appLocalCardConfig.dragonflySecure ? 1L : 0L);
        supportSqliteStatement.bindString(23, appLocalCardConfig.dragonflyService);
        supportSqliteStatement.bindString(24, appLocalCardConfig.miniAppIcon);
        supportSqliteStatement.bindLong(25, appLocalCardConfig.isDarkStyle ? 1L : 0L);
        supportSqliteStatement.bindLong(26, appLocalCardConfig.showWhenLocked ? 1L : 0L);
        supportSqliteStatement.bindLong(27, appLocalCardConfig.replacedByMiniApp ? 1L : 0L);
        supportSqliteStatement.bindLong(28, appLocalCardConfig.minColorOSVer);
        supportSqliteStatement.bindLong(29, appLocalCardConfig.confidential ? 1L : 0L);
        // updateTime is stored as a long, so its full range is kept.
        supportSqliteStatement.bindLong(30, appLocalCardConfig.updateTime);
        supportSqliteStatement.bindLong(31, appLocalCardConfig.versionCode);
        // The last index, 32, must equal the number of placeholders.
        supportSqliteStatement.bindString(32, appLocalCardConfig.versionName);
    }

    public AppLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
