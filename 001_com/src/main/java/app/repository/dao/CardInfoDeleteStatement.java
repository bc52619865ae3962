/*
 * Gives Room a reusable delete of every card_info row whose serviceId equals the one argument,
 * which is bound at index 1 before each run.
 */
package app.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * 通过serviceId，删除{@link app.service.entity.CardInfo2}的cards的sql 语句
 */
public final class CardInfoDeleteStatement extends SharedSQLiteStatement {
  public CardInfoDeleteStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM card_info WHERE serviceId=?";
  }
}
