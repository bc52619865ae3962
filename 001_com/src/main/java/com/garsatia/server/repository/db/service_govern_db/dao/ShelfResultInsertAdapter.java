package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ShelfResultEntity;

/**
 * Insert adapter for shelf results; rows with the same key are replaced rather than rejected, so
 * inserting again overwrites.
 */
public final class ShelfResultInsertAdapter extends androidx.room.EntityInsertionAdapter<ShelfResultEntity> {
    public ShelfResultInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `shelf_decision_result` (`serviceId`,`score`,`intentCategory`,`installTime`,`cardType`,`size`,`support_entry`,`param`,`timestamp`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(q3.g_2 statement, ShelfResultEntity value) {
        if (value.getServiceId() == null) {
            statement.n0(1);
        } else {
            statement.W(1, value.getServiceId());
        }
        // Score takes the value before the index, unlike the other binds, which take the index
        // first.
        statement.m0(value.getScore(), 2);
        statement.d0(3, value.getIntentCategory());
        statement.d0(4, value.getInstallTime());
        statement.d0(5, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.n0(6);
        } else {
            statement.W(6, value.getSupportSize());
        }
        statement.d0(7, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.n0(8);
        } else {
            statement.W(8, value.getParam());
        }
        statement.d0(9, value.getTimestamp());
        // Version is nullable, so a null binds SQL NULL instead of a number.
        if (value.getVersion() == null) {
            statement.n0(10);
        } else {
            statement.d0(10, value.getVersion());
        }
    }
}
