/*
 * Reusable Room statement that deletes the download_info rows whose serviceId equals the value the
 * caller binds at placeholder index 1 before executing.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteDownloadInfoByServiceId extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM download_info WHERE serviceId=?";
    }

    public DeleteDownloadInfoByServiceId(RoomDatabase database) {
        super(database);
    }
}
