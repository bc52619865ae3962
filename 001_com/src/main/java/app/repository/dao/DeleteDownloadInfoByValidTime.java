/*
 * Reusable Room statement that deletes download_info rows whose validTime is at or below the bound
 * value; with 100 bound, a row at exactly 100 is deleted too.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteDownloadInfoByValidTime extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM download_info where validTime <= ?";
    }

    public DeleteDownloadInfoByValidTime(RoomDatabase database) {
        super(database);
    }
}
