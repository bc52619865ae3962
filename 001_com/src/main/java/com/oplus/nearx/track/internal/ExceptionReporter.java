/*
 * Global crash handler for registered modules. Building the single instance captures the previous
 * default handler, installs itself, and schedules a flush of cached crashes five seconds later. On
 * an uncaught exception it snapshots the registrations, and on its worker thread it turns each
 * record whose tracker accepts the exception into a CrashEntity. It keeps one entity per module id
 * and upserts them into the exception-cache table, keyed by module id and stack-trace MD5. The
 * crashing thread waits for this work, then passes the exception to the previous handler.
 */
package com.oplus.nearx.track.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.nearx.track.ExceptionTracker;
import com.oplus.nearx.track.ModuleRegistration;
import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.nearx.track.internal.db.ExceptionCacheDao;
import com.oplus.nearx.track.internal.db.ExceptionDbHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Uncaught exception handler that caches crashes of the registered modules and reports them later.
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Set by ModuleRegistration.register; volatile so the double-checked read there sees a fully
     * built reporter.
     */
    public static volatile ExceptionReporter instance;
    public final FallbackEventSender sink = new FallbackEventSender();
    public final HashSet modules = new HashSet<ModuleRegistration>();
    /**
     * Crash caching and flush work both run on this one thread, one task at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Number of crashes cached since the last flush.
     */
    public int flushCounter = 0;

    /**
     * Handler that was installed before this one; every exception is passed on to it.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    {
        // Runs after the field initializers, so defaultHandler already holds the previous handler;
        // if it held this object, uncaughtException would call itself without end.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // report cached crashes shortly after start-up
        Runnable flush = new ExceptionFlushTask(this);
        mainHandler.postDelayed(flush, 5000L);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        final Thread.UncaughtExceptionHandler leader = defaultHandler;
        // Copied on the crashing thread; the worker iterates this copy, not the live set.
        final HashSet snapshot = new HashSet(modules);

        // cache the crash on the worker thread and wait for it before passing the exception on
        FutureTask<Boolean> future = new FutureTask<>(() -> {
                    List<ExceptionRecord> records = new ArrayList<>();
                    for (Object module : snapshot) {
                        records.add(((ModuleRegistration) module).record);
                    }

                    // one entry per module
                    Map<Long, CrashEntity> pendingMap = new HashMap<>();
                    for (ExceptionRecord record : records) {
                        record.stackTrace = Log.getStackTraceString(e);
                        ExceptionTracker listener = record.listener;
                        // The tracker decides per module whether this exception belongs to it; a
                        // rejected module gets no entity.
                        if (listener.filter(thread, e)) {
                            CrashEntity crashEntity = new CrashEntity();
                            crashEntity.moduleId = record.moduleId;
                            try {
                                // the listener's properties are converted and stored as JSON
                                // If the conversion throws, the field stays unset.
                                crashEntity.kvProperties = new JSONObject(listener.getKvProperties()).toString();
                            } catch (Exception ignored) {
                            }
                            crashEntity.moduleVersion = listener.getModuleVersion();
                            String stackTrace = record.stackTrace;
                            crashEntity.exception = stackTrace;
                            String md5;
                            if (TextUtils.isEmpty(stackTrace)) {
                                md5 = "";
                            } else {
                                MessageDigest digest = HashUtils.MD5_DIGEST;
                                digest.update(stackTrace.getBytes());
                                // digest() also resets the shared MessageDigest, so the next crash
                                // hashes from a clean state.
                                byte[] hash = digest.digest();
                                StringBuffer buffer = new StringBuffer(hash.length * 2);
                                for (byte value : hash) {
                                    // Each byte becomes two hex digits, high nibble first; masking
                                    // the promoted int handles negative bytes, e.g. byte -1 gives
                                    // indices 15 and 15, and 16 MD5 bytes give 32 characters.
                                    buffer.append(HashUtils.HEX_DIGITS[(value & 0xf0) >> 4]);
                                    buffer.append(HashUtils.HEX_DIGITS[value & 0xf]);
                                }
                                md5 = buffer.toString();
                            }
                            crashEntity.md5 = md5;
                            crashEntity.eventTime = System.currentTimeMillis();

                            long key = crashEntity.moduleId;
                            // The first accepted entity per module id wins, so two registrations
                            // sharing an id store one entity.
                            if (!pendingMap.containsKey(key)) {
                                pendingMap.put(key, crashEntity);
                            }
                        }
                    }
                    ArrayList<CrashEntity> pendingList = new ArrayList<>(pendingMap.values());
                    if (!pendingList.isEmpty()) {
                        synchronized (ExceptionCacheDao.LOCK) {
                            SQLiteDatabase database = null;
                            Cursor cursor = null;
                            try {
                                database = ExceptionDbHelper.getDatabase();
                                database.beginTransaction();
                                ContentValues values = new ContentValues();
                                for (CrashEntity entity : pendingList) {
                                    String[] args = {String.valueOf(entity.moduleId), entity.md5};
                                    // A row with the same module and stack-trace hash is updated
                                    // with values built from the new entity and the stored row; a
                                    // miss inserts a new row, so a repeated crash adds no
                                    // duplicate row.
                                    cursor = database.query("table_exception_cache", null,
                                            "module_id =? AND md5 =? ", args, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        ExceptionCacheDao.fillValues(values, entity, CrashEntity.fromCursor(cursor));
                                        database.update("table_exception_cache", values,
                                                "module_id =? AND md5 =? ", args);
                                    } else {
                                        ExceptionCacheDao.fillValues(values, entity, null);
                                        database.insert("table_exception_cache", null, values);
                                    }
                                    // Closed per entity so the next query doesn't leave it open;
                                    // the finally block covers an exception thrown mid-loop.
                                    ExceptionCacheDao.closeCursor(cursor);
                                }
                                // Reached only if every entity was written; any exception skips it
                                // and is swallowed, so the crash still reaches the previous
                                // handler.
                                database.setTransactionSuccessful();
                            } catch (Exception ignored) {
                            } finally {
                                ExceptionCacheDao.closeCursor(cursor);
                                ExceptionCacheDao.closeDatabase(database);
                            }
                        }
                    }
                    // report the cache after every fifth crash
                    if (++flushCounter >= 5) {
                        // The counter goes up for every handled crash, even one no tracker
                        // accepted; the flush is posted to the main thread, and its task sends the
                        // work back to this executor.
                        flushCounter = 0;
                        ExceptionFlushTask flush = new ExceptionFlushTask(ExceptionReporter.this);
                        mainHandler.postDelayed(flush, 0L);
                    }
                    return Boolean.TRUE;
                });

        executor.execute(future);

        try {
            // Blocks the crashing thread until the cache write ends; exceptions from waiting are
            // ignored.
            future.get();
        } catch (Exception ignored) {
        } finally {
            // In finally so the previous handler runs even if waiting failed; with no previous
            // handler the exception goes no further.
            if (leader != null) {
                leader.uncaughtException(thread, e);
            }
        }

    }
}
