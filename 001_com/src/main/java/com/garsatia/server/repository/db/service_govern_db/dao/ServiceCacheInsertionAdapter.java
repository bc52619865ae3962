/*
 * Writes a SeedlingCacheInfo as one service_cache row through Room's insertion adapter, replacing
 * any row it conflicts with. bind fills all 21 placeholders in the column order of the INSERT
 * text. Nullable strings become SQL NULL, and primitive fields are bound as integers. The id
 * column is fed from getUsageCount, and IntentCacheMapLoader reads id back through setUsageCount,
 * so the two classes must keep that pairing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.seedling.SeedlingCacheInfo;

public final class ServiceCacheInsertionAdapter extends EntityInsertionAdapter<SeedlingCacheInfo> {
    public ServiceCacheInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns a bound 0 into NULL for id. Example: a usage count of 0 stores NULL
        // in id, while 7 stores 7. Column order here must match the bind positions one for one.
        return "INSERT OR REPLACE INTO `service_cache` (`serviceId`,`versionCode`,`url`,`name`,`domain`,`action`,`supportEntry`,`supportSize`,`type`,`platformVersion`,`hostName`,`hostComponentName`,`minHostVersion`,`cardIds`,`singleAction`,`seedlingType`,`use_template`,`remindControl`,`brand_name`,`brand_code`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, SeedlingCacheInfo value) {
        // Each nullable string is checked before binding, because bindString does not accept null.
        if (value.serviceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.serviceId);
        }
        statement.bindLong(2, value.versionCode);
        if (value.url == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.url);
        }
        if (value.name == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.name);
        }
        // The entity's subDomain field is written to the domain column, which is the column name
        // IntentCacheMapLoader reads it back from.
        if (value.subDomain == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.subDomain);
        }
        if (value.action == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.action);
        }
        statement.bindLong(7, value.supportEntry);
        if (value.supportSize == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.supportSize);
        }
        statement.bindLong(9, value.type);
        statement.bindLong(10, value.platformVersion);
        if (value.hostName == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, value.hostName);
        }
        if (value.hostComponentName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, value.hostComponentName);
        }
        statement.bindLong(13, value.minHostVersion);
        statement.bindLong(14, value.cardIds);
        if (value.singleAction == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, value.singleAction);
        }
        if (value.seedlingType == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, value.seedlingType);
        }
        if (value.useTemplate == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, value.useTemplate);
        }
        statement.bindLong(18, value.remindControl);
        if (value.brandName == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, value.brandName);
        }
        if (value.brandCode == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, value.brandCode);
        }
        // Position 21 is the id slot that nullif wraps, so a usage count of 0 is stored as NULL,
        // not 0.
        statement.bindLong(21, value.getUsageCount());
    }
}
