/*
 * Opens one SQLite file holding the exception cache table, made lazily from the context
 * GlobalConfigHelper holds. getDatabase builds a single helper under double-checked locking and
 * returns its writable database. SQLiteOpenHelper runs onCreate when it first makes the file, and
 * onCreate creates the table named by ExceptionCacheDao.TABLE.
 */
package com.oplus.nearx.track.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper;

/**
 * The database of the crashes that wait to be reported (table_exception_cache), in the track SDK's
 * context.
 */
public final class ExceptionDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "track_exception_cache.db";
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built helper.
     */
    private static volatile ExceptionDbHelper instance;

    private ExceptionDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static SQLiteDatabase getDatabase() {
        if (instance == null) {
            synchronized (ExceptionDbHelper.class) {
                if (instance == null) {
                    instance = new ExceptionDbHelper(GlobalConfigHelper.INSTANCE.getContext());
                }
            }
        }
        // Each call hands back the helper's writable database, which creates the file and table on
        // the first call.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run on a file that already has the table without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ExceptionCacheDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "module_id INTEGER, module_version TEXT, exception TEXT, md5 TEXT, kv_properties TEXT, event_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
