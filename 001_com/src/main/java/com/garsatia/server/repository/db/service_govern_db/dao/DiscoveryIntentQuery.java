/*
 * Runs a prepared Room query on the DAO's database and returns one DiscoveryIntent per result row;
 * the statement is released after the run, so each instance serves one call.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.seedling.DiscoveryIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DiscoveryIntentQuery implements Callable<List<DiscoveryIntent>> {
    public final RoomSQLiteQuery $_statement;
    public final DiscoveryIntentDaoImpl dao;

    public DiscoveryIntentQuery(DiscoveryIntentDaoImpl discoveryIntentDao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = discoveryIntentDao;
        this.$_statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final List<DiscoveryIntent> call() throws Exception {
        RoomDatabase roomDatabase = this.dao.db;
        RoomSQLiteQuery query = this.$_statement;
        // With false, DBUtil does not copy the cursor into memory, so rows are read straight from
        // the live cursor.
        Cursor cursor = DBUtil.query(roomDatabase, query, false);
        try {
            // Each lookup throws if the query did not select that column.
            int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
            int domainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int frequencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frequency");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes frequency, update time, action and domain in that order,
                // not in column order; NULL text columns stay null instead of going through
                // getString.
                arrayList.add(new DiscoveryIntent(cursor.getInt(frequencyIndex), cursor.getLong(updateTimeIndex), cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex), cursor.isNull(domainIndex) ? null : cursor.getString(domainIndex)));
            }
            return arrayList;
        } finally {
            // Releasing returns the statement to Room's shared pool, so it must not be used again
            // afterwards.
            cursor.close();
            query.release();
        }
    }
}
