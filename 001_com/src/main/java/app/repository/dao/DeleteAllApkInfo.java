/*
 * Reusable Room statement that empties the apk_info table; its query has no placeholders, so
 * nothing is bound before it runs.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllApkInfo extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from apk_info";
    }

    public DeleteAllApkInfo(RoomDatabase database) {
        super(database);
    }
}
