/*
 * Room insertion adapter that writes one ApkServiceEntity into apk_service, reading its public
 * fields directly and binding them to eleven placeholders in the query's column order.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import app.service.entity.ApkServiceEntity;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InsertApkService extends EntityInsertionAdapter<ApkServiceEntity> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Parameter positions follow this column list: field serviceId fills `ServiceId` at 1 and
        // field key fills `key_name` at 3, so reordering columns here requires reordering the
        // binds below. OR REPLACE swaps in the new row when a key clashes.
        return "INSERT OR REPLACE INTO `apk_service` (`ServiceId`,`id`,`key_name`,`name`,`version`,`versionCode`,`tags`,`description`,`invoke`,`caller`,`packageName`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement stmt, ApkServiceEntity entity) {
        ApkServiceEntity entity2 = entity;
        // Every field here is a nullable string; a null becomes SQL NULL rather than an empty
        // string, so absent values stay distinguishable in queries.
        if (entity2.serviceId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity2.serviceId);
        }
        if (entity2.id == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity2.id);
        }
        if (entity2.key == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity2.key);
        }
        if (entity2.name == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity2.name);
        }
        if (entity2.version == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity2.version);
        }
        // versionCode is a string on this entity and is bound as text, not as a number.
        if (entity2.versionCode == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity2.versionCode);
        }
        if (entity2.tags == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity2.tags);
        }
        if (entity2.description == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity2.description);
        }
        if (entity2.invoke == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, entity2.invoke);
        }
        if (entity2.caller == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity2.caller);
        }
        if (entity2.packageName == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, entity2.packageName);
        }
    }

    public InsertApkService(RoomDatabase database) {
        super(database);
    }
}
