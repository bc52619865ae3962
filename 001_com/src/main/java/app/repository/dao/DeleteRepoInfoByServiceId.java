/*
 * Reusable Room statement that deletes the repo_info rows whose serviceId equals the value the
 * caller binds at placeholder index 1 before executing.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteRepoInfoByServiceId extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM repo_info WHERE serviceId=?";
    }

    public DeleteRepoInfoByServiceId(RoomDatabase database) {
        super(database);
    }
}
