package com.oplus.ums.card.configuration.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;


/**
 * Room insert adapter for RpkLocalCardConfig; a row whose key already exists is replaced rather
 * than rejected.
 */
public final class RpkLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // The 37 placeholders must stay in the same order as the bind indices below; adding a
        // column means updating both.
        return "INSERT OR REPLACE INTO `RpkLocalCardConfig` (`groupTitle`,`groupIcon`,`type`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`resizable`,`instantMinEngineVer`,`settingUrl`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`dependentPackage`,`priority`,`protocol`,`reservedFlag`,`path`,`serviceId`,`instantVersion`,`instantLoadStrategy`,`groupId`,`groupOrder`,`orderInGroup`,`supportActiveUpdate`,`minActiveUpdateInterval`,`defaultSubscribed`,`childModel`,`minColorOSVer`,`confidential`,`updateTime`,`versionCode`,`versionName`,`materialPreview`,`distributeType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        RpkLocalCardConfig config = (RpkLocalCardConfig) entity;
        statement.bindString(1, config.groupTitle);
        statement.bindString(2, config.groupIcon);
        statement.bindLong(3, config.type);
        statement.bindString(4, config.name);
        statement.bindString(5, config.desc);
        statement.bindString(6, config.preview);
        statement.bindLong(7, config.size);
        statement.bindString(8, config.packageName);
        statement.bindString(9, config.componentName);
        // Booleans are stored as SQLite integers, 1 for true and 0 for false.
        statement.bindLong(10, (long) (config.resizable ? 1 : 0));
        statement.bindLong(11, config.instantMinEngineVer);
        statement.bindString(12, config.settingUrl);
        statement.bindLong(13, config.displayArea);
        statement.bindString(14, config.loadingIcon);
        statement.bindString(15, config.loadingBgIcon);
        statement.bindString(16, config.dependentPackage);
        statement.bindLong(17, config.priority);
        statement.bindLong(18, config.protocol);
        statement.bindLong(19, config.reservedFlag);
        statement.bindString(20, config.path);
        statement.bindString(21, config.serviceId);
        statement.bindLong(22, config.instantVersion);
        statement.bindLong(23, config.instantLoadStrategy);
        statement.bindString(24, config.groupId);
        statement.bindLong(25, config.groupOrder);
        statement.bindLong(26, config.orderInGroup);
        // Same 1/0 boolean encoding as resizable at index 10.
        statement.bindLong(27, (long) (config.supportActiveUpdate ? 1 : 0));
        statement.bindLong(28, config.minActiveUpdateInterval);
        statement.bindLong(29, config.defaultSubscribed);
        statement.bindLong(30, config.childModel);
        statement.bindLong(31, config.minColorOSVer);
        // Same 1/0 boolean encoding; reads must treat any nonzero value as true.
        statement.bindLong(32, (long) (config.confidential ? 1 : 0));
        statement.bindLong(33, config.updateTime);
        statement.bindLong(34, config.versionCode);
        statement.bindString(35, config.versionName);
        statement.bindString(36, config.materialPreview);
        statement.bindString(37, config.distributeType);
    }

    public RpkLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
