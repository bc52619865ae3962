/*
 * Deletes CloudCardConfig rows whose type and priority both match the given RawCardConfigPO. Two
 * entities that differ in any other field therefore remove the same row.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class CloudCardConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `CloudCardConfig` WHERE `type` = ? AND `priority` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object o) {
        RawCardConfigPO entity = (RawCardConfigPO) o;
        // Positions 1 and 2 follow the order of the placeholders in the query.
        stmt.bindLong(1, entity.getType());
        stmt.bindLong(2, entity.getPriority());
    }

    public CloudCardConfigDeleteAdapter(RoomDatabase database) {
        super(database);
    }
}
