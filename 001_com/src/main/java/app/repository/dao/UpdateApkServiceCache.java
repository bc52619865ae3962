/*
 * Room update adapter that rewrites the apk_service_cache row whose key_name matches the entity's
 * key, setting all twelve columns in the same order InsertApkServiceCache uses.
 */
package app.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.service.entity.ApkServiceCacheEntity;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class UpdateApkServiceCache extends EntityDeletionOrUpdateAdapter<ApkServiceCacheEntity> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Twelve SET placeholders plus one WHERE placeholder make thirteen binds; OR ABORT rolls
        // back the statement's change on a constraint violation.
        return "UPDATE OR ABORT `apk_service_cache` SET `id` = ?,`key_name` = ?,`name` = ?,`version` = ?,`versionCode` = ?,`tags` = ?,`description` = ?,`invoke` = ?,`time` = ?,`capabilityId` = ?,`capabilityVersion` = ?,`capabilityKey` = ? WHERE `key_name` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement stmt, ApkServiceCacheEntity entity) {
        ApkServiceCacheEntity entity2 = entity;
        // Positions 1 to 12 mirror InsertApkServiceCache exactly, with null strings written as SQL
        // NULL.
        if (entity2.id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity2.id);
        }
        if (entity2.key == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity2.key);
        }
        if (entity2.name == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity2.name);
        }
        if (entity2.version == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity2.version);
        }
        if (entity2.versionCode == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity2.versionCode);
        }
        if (entity2.tags == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity2.tags);
        }
        if (entity2.description == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity2.description);
        }
        if (entity2.invoke == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity2.invoke);
        }
        // time and capabilityVersion are bound as longs with no null branch; rewriting time here
        // changes when DeleteExpiredApkServiceCache will remove the row.
        stmt.bindLong(9, entity2.time);
        if (entity2.capabilityId == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity2.capabilityId);
        }
        stmt.bindLong(11, entity2.capabilityVersion);
        if (entity2.capabilityKey == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, entity2.capabilityKey);
        }
        // The key is bound again at 13 for the WHERE clause; since it equals the value set at 2,
        // key_name stays the same, and a null key matches no row, so nothing is updated.
        if (entity2.key == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, entity2.key);
        }
    }

    public UpdateApkServiceCache(RoomDatabase database) {
        super(database);
    }
}
