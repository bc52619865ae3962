package com.oplus.ums.card.configuration.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig;
import androidx.sqlite.db.SupportSQLiteStatement;


/**
 * Room insert adapter for SeedlingLocalCardConfig, with replace-on-conflict. The bind indices must
 * follow the column order in the query.
 */
public final class SeedlingLocalCardConfigInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `SeedlingLocalCardConfig` (`groupTitle`,`groupIcon`,`name`,`desc`,`preview`,`size`,`packageName`,`componentName`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`supportActiveUpdate`,`minActiveUpdateInterval`,`serviceId`,`loadFailImage`,`loadFailDp`,`skeletonDarkImage`,`skeletonImage`,`settingUrl`,`darkPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        SeedlingLocalCardConfig entity = (SeedlingLocalCardConfig) o;
        statement.bindString(1, entity.groupTitle);
        statement.bindString(2, entity.groupIcon);
        statement.bindString(3, entity.name);
        statement.bindString(4, entity.desc);
        statement.bindString(5, entity.preview);
        statement.bindLong(6, entity.size);
        statement.bindString(7, entity.packageName);
        statement.bindString(8, entity.componentName);
        statement.bindLong(9, entity.displayArea);
        statement.bindString(10, entity.loadingIcon);
        statement.bindString(11, entity.loadingBgIcon);
        // The boolean is stored as 1 for true and 0 for false.
        statement.bindLong(12, (long) (entity.supportActiveUpdate ? 1 : 0));
        statement.bindLong(13, entity.minActiveUpdateInterval);
        statement.bindString(14, entity.serviceId);
        statement.bindString(15, entity.loadFailImage);
        statement.bindString(16, entity.loadFailDp);
        statement.bindString(17, entity.skeletonDarkImage);
        statement.bindString(18, entity.skeletonImage);
        statement.bindString(19, entity.settingUrl);
        statement.bindString(20, entity.darkPreview);
    }

    public SeedlingLocalCardConfigInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
