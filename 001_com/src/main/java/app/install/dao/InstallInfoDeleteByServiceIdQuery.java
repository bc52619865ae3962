/*
 * Reusable Room statement that deletes every install_info row whose serviceId equals parameter 1,
 * which the caller binds before running it.
 */
package app.install.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class InstallInfoDeleteByServiceIdQuery extends SharedSQLiteStatement {
    public InstallInfoDeleteByServiceIdQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM install_info WHERE serviceId=?";
    }
}
