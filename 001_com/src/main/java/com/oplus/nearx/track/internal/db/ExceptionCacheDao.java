/*
 * Caches crashes in the exception table and reads them back for reporting. fillValues builds a row
 * that lays a new crash over its cached one, and EntityIterator pages through rows by _id, ten per
 * call, then deletes the batch it last returned. Each read and delete holds the shared LOCK, opens
 * the database from ExceptionDbHelper and closes it before returning, so no connection outlives a
 * call.
 */
package com.oplus.nearx.track.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The crashes cached in table_exception_cache until they are reported: one row per module and
 * stack trace md5, read back in batches.
 */
public final class ExceptionCacheDao {
    public static final String TABLE = "table_exception_cache";
    public static final Object LOCK = new Object();
    /**
     * When a query returns exactly this many rows, next() reports that more may follow.
     */
    private static final int BATCH = 10;

    public static final class InstanceHolder {
        public static final ExceptionCacheDao INSTANCE = new ExceptionCacheDao();
    }

    /** The row of entity; a field it leaves unset keeps the cached row's (old) value. */
    public static void fillValues(ContentValues values, CrashEntity entity, CrashEntity old) {
        values.clear();
        values.put("module_id", entity.moduleId);
        values.put("md5", entity.md5);
        // A null field falls back to the old row's value; with no old row the null is written as
        // is. For example, a null exception over an old exception "trace" stores "trace".
        values.put("module_version", entity.moduleVersion != null || old == null ? entity.moduleVersion : old.moduleVersion);
        values.put("exception", entity.exception != null || old == null ? entity.exception : old.exception);
        values.put("kv_properties", entity.kvProperties != null || old == null ? entity.kvProperties : old.kvProperties);
        values.put("event_time", entity.eventTime);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeDatabase(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();
        }
    }

    /** Walks the cached crashes in batches, oldest first; remove() drops the batch just read. */
    public final class EntityIterator {
        public boolean hasMore = true;
        /**
         * Starting at -1 makes the first query "_id > -1" begin at the first row.
         */
        private long lastId = -1L;
        private final ArrayList<Long> batchIds = new ArrayList<>();

        public ArrayList<CrashEntity> next() {
            ArrayList<CrashEntity> entities = new ArrayList<>();
            batchIds.clear();
            synchronized (LOCK) {
                SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    database = ExceptionDbHelper.getDatabase();
                    cursor = database.query(TABLE, null, "_id > ?", new String[]{String.valueOf(lastId)},
                            null, null, "_id ASC", String.valueOf(BATCH));
                    while (cursor.moveToNext()) {
                        // lastId moves past each row read, so the next call resumes after this
                        // batch whether or not remove() ran.
                        lastId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        batchIds.add(lastId);
                        entities.add(CrashEntity.fromCursor(cursor));
                    }
                    // For example, 25 rows come back as 10, 10 and then 5, and the third call
                    // clears hasMore; with exactly 20 rows, a third call returns an empty list and
                    // clears it.
                    hasMore = entities.size() == BATCH;
                } catch (Exception e) {
                    // A failure ends the walk instead of throwing, and rows read before it are
                    // still returned.
                    hasMore = false;
                } finally {
                    closeCursor(cursor);
                    closeDatabase(database);
                }
            }
            return entities;
        }

        public void remove() {
            // Only the ids from the last next() call are deleted, so after an empty batch there is
            // nothing to remove.
            if (batchIds.isEmpty()) {
                return;
            }
            synchronized (LOCK) {
                SQLiteDatabase database = null;
                try {
                    database = ExceptionDbHelper.getDatabase();
                    for (Long id : batchIds) {
                        database.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
                    }
                } catch (Exception ignored) {
                } finally {
                    closeDatabase(database);
                }
            }
        }
    }
}
