/*
 * Reusable Room statement that deletes service_entity rows whose packageName equals the one bound
 * value; the parentheses around the placeholder do not change the plain equality test.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteServiceEntityByPackageName extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM service_entity WHERE packageName = (?)";
    }

    public DeleteServiceEntityByPackageName(RoomDatabase database) {
        super(database);
    }
}
