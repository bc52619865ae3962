/*
 * Binds a ShelfResultEntity onto an INSERT OR REPLACE into shelf_decision_result, so Room's
 * insertion adapter can write shelf decision results through one prepared statement, replacing any
 * row that clashes on a unique constraint. The ten placeholders follow the column-list order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ShelfResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ShelfResultInsertAdapter extends androidx.room.EntityInsertionAdapter<ShelfResultEntity> {
    public ShelfResultInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Positions must match bind: score is 2, size is 6 from getSupportSize, and versionCode is
        // 10 from getVersion.
        return "INSERT OR REPLACE INTO `shelf_decision_result` (`serviceId`,`score`,`intentCategory`,`installTime`,`cardType`,`size`,`support_entry`,`param`,`timestamp`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, ShelfResultEntity value) {
        if (value.getServiceId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getServiceId());
        }
        // score is bound as a REAL; the other numbers are bound as integers.
        statement.bindDouble(2, value.getScore());
        statement.bindLong(3, value.getIntentCategory());
        statement.bindLong(4, value.getInstallTime());
        statement.bindLong(5, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.getSupportSize());
        }
        statement.bindLong(7, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.getParam());
        }
        statement.bindLong(9, value.getTimestamp());
        // getVersion is boxed, so null is stored as NULL instead of being unboxed into a
        // NullPointerException.
        if (value.getVersion() == null) {
            statement.bindNull(10);
        } else {
            statement.bindLong(10, value.getVersion());
        }
    }
}
