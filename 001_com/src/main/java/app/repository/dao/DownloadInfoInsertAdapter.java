/*
 * Supplies Room with the insert statement for download_info and binds the seven DownloadInfo
 * fields, in column order, to indices 1 to 7. Each field is null-checked, so any of them may be
 * stored as NULL. versionCode, src and validTime are bound as integers, and the rest as text.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.service.entity.DownloadInfo;

public final class DownloadInfoInsertAdapter extends EntityInsertionAdapter<DownloadInfo> {
  public DownloadInfoInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE overwrites a row that clashes on a unique or primary key instead of failing the
    // insert.
    return "INSERT OR REPLACE INTO `download_info` (`serviceId`,`versionCode`,`hash`,`url`,`path`,`src`,`validTime`) VALUES (?,?,?,?,?,?,?)";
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
  }
}
