/*
 * Holds a reusable statement with no arguments that deletes every row of service_info when
 * executed.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceInfoDeleteStatement extends SharedSQLiteStatement {
  public ServiceInfoDeleteStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM service_info";
  }
}
