/*
 * Persists RpkLocalCardConfig entities. Room's insertion adapter reuses one compiled statement for
 * a batch and calls bind for each entity to fill 37 positional parameters before executing it.
 * Because the query uses INSERT OR REPLACE, an entity that clashes with a stored row on a key or
 * unique constraint overwrites that row, so saving a config again updates it instead of failing.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class RpkLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // The column order here and the bind positions below must stay in step. Adding a column
        // means one more placeholder and a matching bind index, or values land in the wrong
        // columns.
        return "INSERT OR REPLACE INTO `RpkLocalCardConfig` (`groupTitle`,`groupIcon`,`type`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`resizable`,`instantMinEngineVer`,`settingUrl`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`dependentPackage`,`priority`,`protocol`,`reservedFlag`,`path`,`serviceId`,`instantVersion`,`instantLoadStrategy`,`groupId`,`groupOrder`,`orderInGroup`,`supportActiveUpdate`,`minActiveUpdateInterval`,`defaultSubscribed`,`childModel`,`minColorOSVer`,`confidential`,`updateTime`,`versionCode`,`versionName`,`materialPreview`,`distributeType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Any other object type makes this cast throw ClassCastException.
        RpkLocalCardConfig config = (RpkLocalCardConfig) entity;
        statement.bindString(1, config.getGroupTitle());
        statement.bindString(2, config.getGroupIcon());
        statement.bindLong(3, config.getType());
        statement.bindString(4, config.getName());
        statement.bindString(5, config.getDesc());
        statement.bindString(6, config.getPreview());
        statement.bindLong(7, config.getSize());
        statement.bindString(8, config.getPackageName());
        statement.bindString(9, config.getComponentName());
        // SQLite has no boolean type, so flags are stored as 1 or 0. A resizable config writes 1
        // at position 10, and positions 27 and 32 use the same mapping.
        statement.bindLong(10, (long) (config.getResizable() ? 1 : 0));
        statement.bindLong(11, config.getInstantMinEngineVer());
        statement.bindString(12, config.getSettingUrl());
        statement.bindLong(13, config.getDisplayArea());
        statement.bindString(14, config.getLoadingIcon());
        statement.bindString(15, config.getLoadingBgIcon());
        statement.bindString(16, config.getDependentPackage());
        statement.bindLong(17, config.getPriority());
        statement.bindLong(18, config.getProtocol());
        statement.bindLong(19, config.getReservedFlag());
        statement.bindString(20, config.getPath());
        statement.bindString(21, config.getServiceId());
        statement.bindLong(22, config.getInstantVersion());
        statement.bindLong(23, config.getInstantLoadStrategy());
        statement.bindString(24, config.getGroupId());
        statement.bindLong(25, config.getGroupOrder());
        statement.bindLong(26, config.getOrderInGroup());
        statement.bindLong(27, (long) (config.getSupportActiveUpdate() ? 1 : 0));
        statement.bindLong(28, config.getMinActiveUpdateInterval());
        statement.bindLong(29, config.getDefaultSubscribed());
        statement.bindLong(30, config.getChildModel());
        statement.bindLong(31, config.getMinColorOSVer());
        statement.bindLong(32, (long) (config.getConfidential() ? 1 : 0));
        // updateTime is stored as an integer, so whatever unit the entity holds is kept unchanged.
        statement.bindLong(33, config.getUpdateTime());
        statement.bindLong(34, config.getVersionCode());
        statement.bindString(35, config.getVersionName());
        statement.bindString(36, config.getMaterialPreview());
        statement.bindString(37, config.getDistributeType());
    }

    /**
     * Takes the database whose connection supplies the compiled statement.
     */
    public RpkLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
