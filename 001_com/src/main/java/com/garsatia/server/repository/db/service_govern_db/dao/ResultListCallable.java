package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import app.seedling.ActionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/* Runs the query, maps every row to an ActionInfo and releases the query afterwards. */
public final class ResultListCallable implements Callable<List<ActionInfo>> {
    public final SeedlingCacheInfoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public ResultListCallable(SeedlingCacheInfoDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final List<ActionInfo> call() throws Exception {
        // The cursor is not cancellable and needs no transaction.
        Cursor cursor = n3.b_2.b(this.dao.database, this.query, false);
        try {
            // Column indexes are resolved once by name, so this works whatever the SELECT column
            // order is.
            int queryActionIndex = n3.a_2.b(cursor, "query_action");
            int queryDomainIndex = n3.a_2.b(cursor, "query_domain");
            int createTimeIndex = n3.a_2.b(cursor, "createTime");
            int updateTimeIndex = n3.a_2.b(cursor, "updateTime");
            int randomTimeIndex = n3.a_2.b(cursor, "randomTime");
            int sourceIndex = n3.a_2.b(cursor, "source");
            int passinglyRequestCountIndex = n3.a_2.b(cursor, "passinglyRequestCount");
            // Sized from the row count; no rows gives an empty list, never null.
            List<ActionInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String queryAction = cursor.isNull(queryActionIndex) ? null : cursor.getString(queryActionIndex);
                String queryDomain = null;
                if (!cursor.isNull(queryDomainIndex)) {
                    queryDomain = cursor.getString(queryDomainIndex);
                }
                // The time and count columns are read as primitives, so a NULL cell reads as 0.
                ActionInfo actionInfo = new ActionInfo(queryAction, queryDomain, cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex), cursor.getLong(randomTimeIndex), cursor.getInt(sourceIndex), cursor.getInt(passinglyRequestCountIndex));
                result.add(actionInfo);
            }
            return result;
        } finally {
            cursor.close();
            this.query.release();
        }
    }
}
