/*
 * Room insertion adapter that writes one ServiceEntity into service_entity from its public fields,
 * binding fifteen placeholders in the query's column order.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import app.service.entity.ServiceEntity;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InsertServiceEntity extends EntityInsertionAdapter<ServiceEntity> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Field cardConfigJson fills column cardConfigJson at 6 while the separate field
        // cardConfig fills `card_configs` at 15; keep the two apart when editing. OR REPLACE
        // replaces a row whose key clashes instead of failing.
        return "INSERT OR REPLACE INTO `service_entity` (`serviceId`,`name`,`url`,`versionCode`,`configJson`,`cardConfigJson`,`packageName`,`updateTime`,`action`,`domain`,`platformVersion`,`supportEntry`,`seedlingType`,`useTemplate`,`card_configs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement stmt, ServiceEntity entity) {
        ServiceEntity entity2 = entity;
        // Each nullable string field that is null is written as SQL NULL.
        if (entity2.serviceId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity2.serviceId);
        }
        if (entity2.name == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity2.name);
        }
        if (entity2.url == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity2.url);
        }
        // versionCode is bound as a number with no null branch here, unlike the string versionCode
        // of the apk service adapters.
        stmt.bindLong(4, entity2.versionCode);
        if (entity2.configJson == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity2.configJson);
        }
        if (entity2.cardConfigJson == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity2.cardConfigJson);
        }
        if (entity2.packageName == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity2.packageName);
        }
        // updateTime at 8, platformVersion at 11 and supportEntry at 12 likewise have no null
        // branch and go in as longs.
        stmt.bindLong(8, entity2.updateTime);
        if (entity2.action == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, entity2.action);
        }
        if (entity2.domain == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity2.domain);
        }
        stmt.bindLong(11, entity2.platformVersion);
        stmt.bindLong(12, entity2.supportEntry);
        // seedlingType and useTemplate are strings on this entity, bound as text or NULL.
        if (entity2.seedlingType == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, entity2.seedlingType);
        }
        if (entity2.useTemplate == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, entity2.useTemplate);
        }
        if (entity2.cardConfig == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, entity2.cardConfig);
        }
    }

    public InsertServiceEntity(RoomDatabase database) {
        super(database);
    }
}
