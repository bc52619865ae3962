/*
 * Reusable Room statement that deletes apk_service_cache rows whose time is strictly below the
 * bound value; with 100 bound, a row at exactly 100 is kept.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteExpiredApkServiceCache extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete  FROM apk_service_cache WHERE time <?";
    }

    public DeleteExpiredApkServiceCache(RoomDatabase database) {
        super(database);
    }
}
