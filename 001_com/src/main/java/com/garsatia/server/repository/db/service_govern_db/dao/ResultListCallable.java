/*
 * Reads cached action rows into ActionInfo objects on whichever thread runs this Callable, using
 * the DAO's database handle and a prepared RoomSQLiteQuery. Column indexes are resolved once by
 * name, then every row is copied into a new ActionInfo in cursor order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import app.seedling.ActionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/* Runs the query, maps every row to an ActionInfo and releases the query afterwards. */
public final class ResultListCallable implements Callable<List<ActionInfo>> {
    /**
     * Supplies the __db handle the query runs against.
     */
    public final SeedlingCacheInfoDaoImpl dao;
    /**
     * call() releases this query in its finally block, so each instance serves a single run.
     */
    public final RoomSQLiteQuery query;

    public ResultListCallable(SeedlingCacheInfoDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final List<ActionInfo> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.query, false);
        try {
            // getColumnIndexOrThrow fails with IllegalArgumentException when a column is missing
            // from the result, instead of silently reading a wrong index.
            int queryActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "query_action");
            int queryDomainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "query_domain");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            int randomTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "randomTime");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int passinglyRequestCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "passinglyRequestCount");
            // Presized to the row count; an empty result gives an empty list, never null.
            List<ActionInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String queryAction = cursor.isNull(queryActionIndex) ? null : cursor.getString(queryActionIndex);
                String queryDomain = null;
                if (!cursor.isNull(queryDomainIndex)) {
                    queryDomain = cursor.getString(queryDomainIndex);
                }
                // Argument order must match the ActionInfo constructor: action, domain, create,
                // update and random times, source, then request count.
                ActionInfo actionInfo = new ActionInfo(queryAction, queryDomain, cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex), cursor.getLong(randomTimeIndex), cursor.getInt(sourceIndex), cursor.getInt(passinglyRequestCountIndex));
                result.add(actionInfo);
            }
            return result;
        } finally {
            // Cursor close and query release run even when mapping throws, handing the query back
            // to Room's pool.
            cursor.close();
            this.query.release();
        }
    }
}
