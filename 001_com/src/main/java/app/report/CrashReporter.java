/*
 * Installs itself as the default uncaught-exception handler and keeps the previous handler. On
 * each crash it builds one cache entity per module id, using the registered module holders whose
 * rules accept the throwable. The entities are written to the exception cache table on a
 * single-thread executor while the crashing thread waits, and then the previous handler is called.
 * A flush task on the main looper uploads the cached entities five seconds after construction and
 * again after every fifth crash handled.
 */
package app.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.nearx.track.internal.HashUtils;
import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.nearx.track.internal.db.ExceptionCacheDao;
import com.oplus.nearx.track.internal.db.ExceptionDbHelper;
import com.oplus.tingle.ipc.serviceproxy.app.AppServiceProxy;
import module.ModuleHolder;
import module.ModuleInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 异常拦截核心处理类
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    public final AppServiceProxy cache;

    public final HashSet<ModuleHolder> observers;

    public final ExecutorService executor;

    public final Handler mainHandler;

    /**
     * Counts handled crashes modulo 5; it is changed only inside the callable, which runs on the
     * executor thread.
     */
    public int crashCount;

    public final Thread.UncaughtExceptionHandler defaultHandler;

    public volatile static CrashReporter instance;

    /**
     * Construction replaces the process-wide default handler and schedules a first flush of cached
     * crashes on the main thread five seconds later.
     */
    public CrashReporter() {
        cache = new AppServiceProxy();
        observers = new HashSet<>();
        // One worker thread runs crash writes and flush uploads strictly one after another.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        crashCount = 0;

        // 获取原始的 Uncaught Exception Handler 回调
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 托管 Uncaught Exception Handler 回调
        Thread.setDefaultUncaughtExceptionHandler(this);

        // 延时触发补报
        mainHandler.postDelayed(new ReportFlushTask(this), 5000);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // 重新捕获异常，转给原本自定义的 Handler 处理
        final Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        // The callable iterates this snapshot, so later changes to the shared observer set cannot
        // affect a crash already in progress.
        final HashSet<ModuleHolder> observers = new HashSet<>(this.observers);

        final FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // 回调所有异常监听器
                ArrayList<CrashRecord> listener = new ArrayList<>();

                for (ModuleHolder holder : observers) {
                    listener.add(holder.crashRecord);
                }

                HashMap<Long, CrashEntity> records = new HashMap<>();
                for (CrashRecord holder : listener) {
                    // 注入堆栈追踪
                    holder.stackTrace = Log.getStackTraceString(e);
                    ModuleInfo rule = holder.rule;
                    if (rule.filter(t, e)) {
                        CrashEntity record = new CrashEntity();
                        record.moduleId = holder.moduleId;
                        // If building the JSON fails, kvProperties stays unset instead of dropping
                        // the record. This includes a null from toJson when the properties are
                        // null, which makes toString throw.
                        try {
                            record.kvProperties = CrashRecord.toJson(rule.getKvProperties()).toString();
                        } catch (Exception ignored) {
                        }
                        record.moduleVersion = rule.getModuleVersion();
                        String stackTrace = holder.stackTrace;
                        record.exception = stackTrace;

                        // 堆栈的 MD5 十六进制摘要
                        String md5;
                        if (TextUtils.isEmpty(stackTrace)) {
                            md5 = "";
                        } else {
                            // digest() resets the shared MD5 instance, so the next crash starts
                            // from a fresh state.
                            MessageDigest digest = HashUtils.MD5_DIGEST;
                            digest.update(stackTrace.getBytes());
                            byte[] bytes = digest.digest();
                            StringBuffer buffer = new StringBuffer(bytes.length * 2);
                            // Each byte becomes two hex digits, high nibble first. Masking before
                            // the shift keeps sign-extended negative bytes in range: byte 0xC3
                            // gives indices 12 and 3 into HEX_DIGITS.
                            for (byte b : bytes) {
                                char[] digits = HashUtils.HEX_DIGITS;
                                buffer.append(digits[(b & 0xf0) >> 4]);
                                buffer.append(digits[b & 0xf]);
                            }
                            md5 = buffer.toString();
                        }
                        record.md5 = md5;
                        record.eventTime = System.currentTimeMillis();

                        // Only one accepted record per module id is kept; with duplicate ids,
                        // whichever holder the HashSet yields first wins.
                        long key = record.moduleId;
                        if (!records.containsKey(key)) {
                            records.put(key, record);
                        }
                    }
                }

                ArrayList<CrashEntity> values = new ArrayList<>(records.values());

                // 将崩溃异常事件计入缓存数据库
                if (!values.isEmpty()) {
                    // The DAO lock serializes this write with other access to the exception cache.
                    synchronized (ExceptionCacheDao.LOCK) {
                        Cursor cursor = null;
                        SQLiteDatabase database = null;
                        try {
                            database = ExceptionDbHelper.getDatabase();
                            database.beginTransaction();
                            ContentValues contentValues = new ContentValues();
                            for (CrashEntity record : values) {
                                String[] args = {String.valueOf(record.moduleId), record.md5};
                                // A row matching both module id and md5 is updated from values
                                // filled using the new record and the existing row. Otherwise a
                                // new row is inserted, so repeats of the same trace reuse one row.
                                cursor = database.query("table_exception_cache", null,
                                        "module_id =? AND md5 =? ", args, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    ExceptionCacheDao.fillValues(contentValues, record, CrashEntity.fromCursor(cursor));
                                    database.update("table_exception_cache", contentValues,
                                            "module_id =? AND md5 =? ", args);
                                } else {
                                    ExceptionCacheDao.fillValues(contentValues, record, null);
                                    database.insert("table_exception_cache", null, contentValues);
                                }
                                // The cursor is closed on every iteration; the close in finally
                                // covers a cursor left open when an exception breaks out of the
                                // loop.
                                ExceptionCacheDao.closeCursor(cursor);
                            }
                            // An exception on any row jumps past this call, so the transaction is
                            // not marked successful.
                            database.setTransactionSuccessful();
                        } catch (Exception ignored) {
                        } finally {
                            ExceptionCacheDao.closeCursor(cursor);
                            ExceptionCacheDao.closeDatabase(database);
                        }
                    }
                }

                // 崩溃次数自增，符合条件，进行补报适时运行
                crashCount ++;
                // Example: with crashCount at 4, the fifth crash raises it to 5, resets it to 0
                // and posts an immediate flush to the main thread.
                if (crashCount >= 5) {
                    // 重置为 0
                    crashCount = 0;

                    // 返回主进程，主动触发补报
                    ReportFlushTask flushTask = new ReportFlushTask(CrashReporter.this);
                    mainHandler.postDelayed(flushTask, 0);
                }

                return true;
            }
        });
        // 返回子线程，异步存储
        executor.execute(future);

        // Waiting here ensures the entry is stored before the previous handler runs.
        try {
            future.get();
        } catch (Exception ignored) {
        } finally {
            // The previous handler runs even if the write failed or the wait was interrupted. When
            // no previous handler existed, handling ends here.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
