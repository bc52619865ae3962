/*
 * Deletes CardConfig rows matched by type, name and package name. Room's deletion adapter calls
 * bind once per entity to fill the three placeholders, then runs the prepared statement.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.po.CardConfigPo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class CardConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `CardConfig` WHERE `type` = ? AND `name` = ? AND `packageName` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object o) {
        // Passing any object other than a CardConfigPo makes this cast throw ClassCastException.
        CardConfigPo entity = (CardConfigPo) o;
        stmt.bindLong(1, entity.getType());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getPackageName());
    }

    public CardConfigDeleteAdapter(RoomDatabase database) {
        super(database);
    }
}
