/*
 * Persists SeedlingLocalCardConfig entities by binding 20 fields into an INSERT OR REPLACE, so an
 * entity that clashes on a key or unique constraint overwrites the stored row. Room's insertion
 * adapter calls bind once per entity in a batch.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class SeedlingLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // Unlike the RPK table, this table gets no type, priority or version columns. The
        // placeholder count and bind positions must match the column list.
        return "INSERT OR REPLACE INTO `SeedlingLocalCardConfig` (`groupTitle`,`groupIcon`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`supportActiveUpdate`,`minActiveUpdateInterval`,`serviceId`,`loadFailImage`,`loadFailDp`,`skeletonDarkImage`,`skeletonImage`,`settingUrl`,`darkPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        // Any other object type makes this cast throw ClassCastException.
        SeedlingLocalCardConfig entity = (SeedlingLocalCardConfig) o;
        statement.bindString(1, entity.getGroupTitle());
        statement.bindString(2, entity.getGroupIcon());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getDesc());
        statement.bindString(5, entity.getPreview());
        statement.bindLong(6, entity.getSize());
        statement.bindString(7, entity.getPackageName());
        statement.bindString(8, entity.getComponentName());
        statement.bindLong(9, entity.getDisplayArea());
        statement.bindString(10, entity.getLoadingIcon());
        statement.bindString(11, entity.getLoadingBgIcon());
        // The boolean flag becomes 1 or 0, since SQLite has no boolean type.
        statement.bindLong(12, (long) (entity.getSupportActiveUpdate() ? 1 : 0));
        statement.bindLong(13, entity.getMinActiveUpdateInterval());
        // Positions 14 to 20 hold the service id and the image, dp and setting texts, in the order
        // the query lists them.
        statement.bindString(14, entity.getServiceId());
        statement.bindString(15, entity.getLoadFailImage());
        statement.bindString(16, entity.getLoadFailDp());
        statement.bindString(17, entity.getSkeletonDarkImage());
        statement.bindString(18, entity.getSkeletonImage());
        statement.bindString(19, entity.getSettingUrl());
        statement.bindString(20, entity.getDarkPreview());
    }

    public SeedlingLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
