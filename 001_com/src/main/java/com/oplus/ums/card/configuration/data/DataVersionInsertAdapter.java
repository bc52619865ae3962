/*
 * Writes DataVersion entities to data_version, binding dataType as an integer and version as text.
 * Because the query uses INSERT OR REPLACE, a row that clashes on a key or unique constraint is
 * replaced rather than making the insert fail.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.DataVersion;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class DataVersionInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `data_version` (`dataType`,`version`) VALUES (?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        DataVersion entity = (DataVersion) o;
        statement.bindLong(1, entity.getDataType());
        statement.bindString(2, entity.getVersion());
    }

    public DataVersionInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
