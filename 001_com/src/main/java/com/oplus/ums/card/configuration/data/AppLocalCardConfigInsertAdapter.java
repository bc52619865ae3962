/*
 * Binds an AppLocalCardConfig entity to a prepared INSERT OR REPLACE over 32 columns, so Room can
 * write one entity per bind call. The SQL in createQuery and the parameter indices in bind must
 * line up: each placeholder's position matches its column's place in the column list.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;


public final class AppLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // OR REPLACE means a row that clashes with an existing primary or unique key is deleted
        // and the new row inserted, so saving the same card again overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `AppLocalCardConfig` (`groupTitle`,`groupIcon`,`type`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`resizable`,`minUiEngineVer`,`settingUrl`,`displayArea`,`minWidth`,`minHeight`,`loadingIcon`,`loadingBgIcon`,`dependentPackage`,`priority`,`protocol`,`dragonflyType`,`dragonflySecure`,`dragonflyService`,`miniAppIcon`,`isDarkStyle`,`showWhenLocked`,`replacedByMiniApp`,`minColorOSVer`,`confidential`,`updateTime`,`versionCode`,`versionName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        // Room passes each entity as an Object, so anything other than an AppLocalCardConfig fails
        // this cast with ClassCastException.
        AppLocalCardConfig appLocalCardConfig = (AppLocalCardConfig) obj;
        // Indices are 1-based and follow the column list exactly. Adding or reordering a column
        // means changing both the SQL and every later index together, or values land in the wrong
        // columns.
        supportSqliteStatement.bindString(1, appLocalCardConfig.getGroupTitle());
        supportSqliteStatement.bindString(2, appLocalCardConfig.getGroupIcon());
        supportSqliteStatement.bindLong(3, appLocalCardConfig.getType());
        supportSqliteStatement.bindString(4, appLocalCardConfig.getName());
        supportSqliteStatement.bindString(5, appLocalCardConfig.getDesc());
        supportSqliteStatement.bindString(6, appLocalCardConfig.getPreview());
        supportSqliteStatement.bindLong(7, appLocalCardConfig.getSize());
        supportSqliteStatement.bindString(8, appLocalCardConfig.getPackageName());
        supportSqliteStatement.bindString(9, appLocalCardConfig.getComponentName());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false;
        // resizable true binds 1.
        supportSqliteStatement.bindLong(10, appLocalCardConfig.getResizable() ? 1L : 0L);
        supportSqliteStatement.bindLong(11, appLocalCardConfig.getMinUiEngineVer());
        supportSqliteStatement.bindString(12, appLocalCardConfig.getSettingUrl());
        supportSqliteStatement.bindLong(13, appLocalCardConfig.getDisplayArea());
        supportSqliteStatement.bindLong(14, appLocalCardConfig.getMinWidth());
        supportSqliteStatement.bindLong(15, appLocalCardConfig.getMinHeight());
        supportSqliteStatement.bindString(16, appLocalCardConfig.getLoadingIcon());
        supportSqliteStatement.bindString(17, appLocalCardConfig.getLoadingBgIcon());
        supportSqliteStatement.bindString(18, appLocalCardConfig.getDependentPackage());
        supportSqliteStatement.bindLong(19, appLocalCardConfig.getPriority());
        supportSqliteStatement.bindLong(20, appLocalCardConfig.getProtocol());
        supportSqliteStatement.bindLong(21, appLocalCardConfig.getDragonflyType());
        supportSqliteStatement.bindLong(22, appLocalCardConfig.getDragonflySecure() ? 1L : 0L);
        supportSqliteStatement.bindString(23, appLocalCardConfig.getDragonflyService());
        supportSqliteStatement.bindString(24, appLocalCardConfig.getMiniAppIcon());
        supportSqliteStatement.bindLong(25, appLocalCardConfig.isDarkStyle() ? 1L : 0L);
        supportSqliteStatement.bindLong(26, appLocalCardConfig.getShowWhenLocked() ? 1L : 0L);
        supportSqliteStatement.bindLong(27, appLocalCardConfig.getReplacedByMiniApp() ? 1L : 0L);
        supportSqliteStatement.bindLong(28, appLocalCardConfig.getMinColorOSVer());
        supportSqliteStatement.bindLong(29, appLocalCardConfig.getConfidential() ? 1L : 0L);
        supportSqliteStatement.bindLong(30, appLocalCardConfig.getUpdateTime());
        supportSqliteStatement.bindLong(31, appLocalCardConfig.getVersionCode());
        // versionName closes the list at index 32, matching the 32 placeholders in the VALUES
        // clause.
        supportSqliteStatement.bindString(32, appLocalCardConfig.getVersionName());
    }

    /**
     * The database goes to the Room base class, which compiles the statement from createQuery when
     * the statement is acquired.
     */
    public AppLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
