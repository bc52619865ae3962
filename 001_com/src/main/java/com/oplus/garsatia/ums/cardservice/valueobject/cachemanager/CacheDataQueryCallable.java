/*
 * Runs a prepared Room query against the database held by the given DAO and converts each result
 * row into a CacheDataEntity. The rows come back as a list. The query object comes in through the
 * constructor and is released only in finalize, not after call. So one instance can run the same
 * query more than once, but it must not be called after release.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheDataDaoImpl;

public final class CacheDataQueryCallable implements Callable<ArrayList<CacheDataEntity>> {
    @Override
    public final ArrayList<CacheDataEntity> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false);
        try {
            // Column positions are looked up by name once before the loop, and a missing column
            // throws instead of reading the wrong slot.
            int cardIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cardIndex");
            int cardTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cardType");
            int hostIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "hostId");
            int uiDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uiData");
            // The list is presized to the row count, so an empty result gives an empty list, not
            // null.
            ArrayList<CacheDataEntity> entities = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                entities.add(new CacheDataEntity(cursor.getInt(cardIndexColumn), cursor.getInt(cardTypeColumn), cursor.getInt(hostIdColumn), cursor.getBlob(uiDataColumn)));
            }
            return entities;
        } finally {
            // Runs even when a column lookup or a row read throws, so the cursor never stays open.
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
