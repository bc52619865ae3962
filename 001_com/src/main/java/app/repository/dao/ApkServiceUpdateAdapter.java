/*
 * Supplies Room with the update statement for apk_service rows and fills its placeholders from an
 * ApkServiceEntity. bind writes fields 1 to 11 in the column order of the SET list, then writes
 * the key again at 12 for the WHERE clause. Every value is text or NULL: each field, versionCode
 * included, goes through bindString.
 */
package app.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.service.entity.ApkServiceEntity;

public final class ApkServiceUpdateAdapter extends EntityDeletionOrUpdateAdapter<ApkServiceEntity> {
  public ApkServiceUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // The row is both matched and set by key_name from the same field, so an update can rewrite
    // every other column but cannot move a row to a new key. UPDATE OR ABORT stops this statement
    // on a constraint violation and undoes its change.
    return "UPDATE OR ABORT `apk_service` SET `ServiceId` = ?,`id` = ?,`key_name` = ?,`name` = ?,`version` = ?,`versionCode` = ?,`tags` = ?,`description` = ?,`invoke` = ?,`caller` = ?,`packageName` = ? WHERE `key_name` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ApkServiceEntity entity) {
    if (entity.serviceId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.serviceId);
    }
    if (entity.id == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.id);
    }
    if (entity.key == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.key);
    }
    if (entity.name == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.name);
    }
    if (entity.version == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.version);
    }
    if (entity.versionCode == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.versionCode);
    }
    if (entity.tags == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.tags);
    }
    if (entity.description == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.description);
    }
    if (entity.invoke == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.invoke);
    }
    if (entity.caller == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.caller);
    }
    if (entity.packageName == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.packageName);
    }
    // key used by the WHERE clause
    if (entity.key == null) {
      // A null key binds NULL here, and key_name = NULL is never true in SQL, so that entity
      // updates no row.
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.key);
    }
  }
}
