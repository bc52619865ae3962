/*
 * Reusable Room statement that empties the repo_info table; its query has no placeholders, so
 * nothing is bound before it runs.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllRepoInfo extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from repo_info";
    }

    public DeleteAllRepoInfo(RoomDatabase database) {
        super(database);
    }
}
