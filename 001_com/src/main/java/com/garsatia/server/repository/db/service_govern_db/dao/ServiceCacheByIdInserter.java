/*
 * Writes SeedlingCacheInfoById entities into service_cache_by_id through Room's insertion adapter.
 * createQuery lists twenty-one columns, and bind fills the same number of parameters, reading each
 * value from the entity's public fields in column order. String fields go through a null check so
 * that a null becomes SQL NULL, while numeric fields are bound directly as longs. Adding a column
 * means adding it to the column list, adding one more placeholder and adding one more bind call at
 * the matching index; otherwise values shift into the wrong columns.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.seedling.SeedlingCacheInfoById;

public final class ServiceCacheByIdInserter extends EntityInsertionAdapter {
    public ServiceCacheByIdInserter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // The last placeholder wraps id in nullif(?, 0), so an id of 0 is stored as NULL and, for
        // an integer primary key, SQLite assigns a fresh id; a nonzero id such as 7 is kept, and
        // OR REPLACE replaces any row that clashes with the new one on a unique key.
        return "INSERT OR REPLACE INTO `service_cache_by_id` (`serviceId`,`versionCode`,`url`,`name`,`domain`,`action`,`supportEntry`,`supportSize`,`type`,`platformVersion`,`hostName`,`hostComponentName`,`minHostVersion`,`cardIds`,`singleAction`,`seedlingType`,`use_template`,`validTime`,`brand_name`,`brand_code`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        SeedlingCacheInfoById seedlingCacheInfoById = (SeedlingCacheInfoById) obj;
        String str = seedlingCacheInfoById.serviceId;
        if (str == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, str);
        }
        supportSqliteStatement.bindLong(2, seedlingCacheInfoById.versionCode);
        String str2 = seedlingCacheInfoById.url;
        if (str2 == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, str2);
        }
        String str3 = seedlingCacheInfoById.name;
        if (str3 == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindString(4, str3);
        }
        // The entity's subDomain field fills the domain column at index 5.
        String str4 = seedlingCacheInfoById.subDomain;
        if (str4 == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, str4);
        }
        String str5 = seedlingCacheInfoById.action;
        if (str5 == null) {
            supportSqliteStatement.bindNull(6);
        } else {
            supportSqliteStatement.bindString(6, str5);
        }
        // supportEntry is numeric and is bound without a null check, as are type and
        // platformVersion below.
        supportSqliteStatement.bindLong(7, seedlingCacheInfoById.supportEntry);
        String str6 = seedlingCacheInfoById.supportSize;
        if (str6 == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindString(8, str6);
        }
        supportSqliteStatement.bindLong(9, seedlingCacheInfoById.type);
        supportSqliteStatement.bindLong(10, seedlingCacheInfoById.platformVersion);
        String str7 = seedlingCacheInfoById.hostName;
        if (str7 == null) {
            supportSqliteStatement.bindNull(11);
        } else {
            supportSqliteStatement.bindString(11, str7);
        }
        String str8 = seedlingCacheInfoById.hostComponentName;
        if (str8 == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, str8);
        }
        supportSqliteStatement.bindLong(13, seedlingCacheInfoById.minHostVersion);
        // cardIds is numeric on the entity and is bound as a long at index 14.
        supportSqliteStatement.bindLong(14, seedlingCacheInfoById.cardIds);
        String str9 = seedlingCacheInfoById.singleAction;
        if (str9 == null) {
            supportSqliteStatement.bindNull(15);
        } else {
            supportSqliteStatement.bindString(15, str9);
        }
        String str10 = seedlingCacheInfoById.seedlingType;
        if (str10 == null) {
            supportSqliteStatement.bindNull(16);
        } else {
            supportSqliteStatement.bindString(16, str10);
        }
        // useTemplate feeds the use_template column; brandName and brandCode follow at indexes 19
        // and 20.
        String str11 = seedlingCacheInfoById.useTemplate;
        if (str11 == null) {
            supportSqliteStatement.bindNull(17);
        } else {
            supportSqliteStatement.bindString(17, str11);
        }
        supportSqliteStatement.bindLong(18, seedlingCacheInfoById.validTime);
        String str12 = seedlingCacheInfoById.brandName;
        if (str12 == null) {
            supportSqliteStatement.bindNull(19);
        } else {
            supportSqliteStatement.bindString(19, str12);
        }
        String str13 = seedlingCacheInfoById.brandCode;
        if (str13 == null) {
            supportSqliteStatement.bindNull(20);
        } else {
            supportSqliteStatement.bindString(20, str13);
        }
        // The id goes to index 21, the nullif placeholder, so a 0 here is written as NULL.
        supportSqliteStatement.bindLong(21, seedlingCacheInfoById.id);
    }
}
