/*
 * Supplies Room with the update statement for download_info, matching the row by serviceId. bind
 * writes the seven fields to indices 1 to 7 in the order of the SET list, with the same null
 * handling as the insert. It then writes serviceId again at 8 for the WHERE clause.
 */
package app.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.service.entity.DownloadInfo;

public final class DownloadInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<DownloadInfo> {
  public DownloadInfoUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // serviceId is set and matched from the same field, so the update rewrites the other six
    // columns of the row that already holds that id. UPDATE OR ABORT stops the statement on a
    // constraint violation.
    return "UPDATE OR ABORT `download_info` SET `serviceId` = ?,`versionCode` = ?,`hash` = ?,`url` = ?,`path` = ?,`src` = ?,`validTime` = ? WHERE `serviceId` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, DownloadInfo entity) {
    if (entity.serviceId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.serviceId);
    }
    if (entity.versionCode == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, entity.versionCode);
    }
    if (entity.hash == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.hash);
    }
    if (entity.url == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.url);
    }
    if (entity.path == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.path);
    }
    if (entity.src == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, (long)entity.src);
    }
    if (entity.validTime == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, entity.validTime);
    }
    // key used by the WHERE clause
    if (entity.serviceId == null) {
      // A null serviceId gives WHERE serviceId = NULL, which matches no row.
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.serviceId);
    }
  }
}
