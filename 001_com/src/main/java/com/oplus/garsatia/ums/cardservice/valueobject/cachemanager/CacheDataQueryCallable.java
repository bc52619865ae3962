package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class CacheDataQueryCallable implements Callable {
    @Override
    public final Object call() throws Exception {
        // Runs the stored query against the DAO's database and reads each row into a
        // CacheDataEntity.
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false);
        try {
            // Columns are looked up by name once, before the loop, so the row reads do not depend
            // on column order.
            int cardIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cardIndex");
            int cardTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cardType");
            int hostIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "hostId");
            int uiDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uiData");
            // The list is sized from the row count up front; an empty result gives an empty list,
            // never null.
            ArrayList entities = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes uiData second, which differs from the table column order.
                entities.add(new CacheDataEntity(cursor.getInt(cardIndexColumn), cursor.getBlob(uiDataColumn), cursor.getInt(cardTypeColumn), cursor.getInt(hostIdColumn)));
            }
            return entities;
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
    }

    // Hands the query back to its pool once this callable is collected.
    @Override
    public final void finalize() {
        this.statement.release();
    }

    public CacheDataQueryCallable(CacheDataDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public final CacheDataDaoImpl dao;
    public final RoomSQLiteQuery statement;
}
