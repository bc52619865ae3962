/*
 * Reusable Room statement that deletes the apk_info rows whose packageName equals the string the
 * caller binds at placeholder index 1 before executing.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteApkInfoByPackageName extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM apk_info WHERE packageName=?";
    }

    public DeleteApkInfoByPackageName(RoomDatabase database) {
        super(database);
    }
}
