/*
 * Gates Android logging behind a level taken from the persist.sys.assert.panic system property and
 * adds the "MapLib." prefix to every tag. Class initialization reads the property into sDebug and
 * then runs init. When the property is set, init chooses VERBOSE and develop mode; otherwise it
 * chooses INFO, so debug and verbose calls are dropped. registerLogSwitchObserver watches the
 * log_switch_type system setting and re-reads the property on every change, which updates the
 * level and mode for all later calls.
 */
package com.coloros.maplib;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.oplus.wrapper.os.SystemProperties;

import java.lang.reflect.Method;

public class LogUtils {
    private static final String TAG_HEAD = "MapLib.";
    /**
     * Static initializers run in text order, so this field is set before the static block calls
     * init.
     */
    public static boolean sDebug = isAssertPanicLog();
    private static int sLevel;
    private static boolean sIsDevelopMode;

    static {
        init();
    }

    public static void i(String tag, String message) {
        // Android log levels rise from VERBOSE through DEBUG, INFO and WARN to ERROR. With sLevel
        // at INFO, info, warn and error calls pass this test, while debug and verbose calls are
        // skipped.
        if (sLevel <= Log.INFO)
            Log.i(TAG_HEAD + tag, message);
    }

    public static void i(String message) {
        if (sLevel <= Log.INFO)
            Log.i(TAG_HEAD, message);
    }

    public static void d(String tag, String message) {
        if (sLevel <= Log.DEBUG)
            Log.d(TAG_HEAD + tag, message);
    }

    public static void d(String message) {
        if (sLevel <= Log.DEBUG)
            Log.d(TAG_HEAD, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (sLevel <= Log.DEBUG)
            Log.d(TAG_HEAD + tag, message, throwable);
    }

    public static void w(String tag, String message) {
        if (sLevel <= Log.WARN)
            Log.w(TAG_HEAD + tag, message);
    }

    public static void w(String message) {
        if (sLevel <= Log.WARN)
            Log.w(TAG_HEAD, message);
    }

    public static void e(String tag, String message) {
        if (sLevel <= Log.ERROR)
            Log.e(TAG_HEAD + tag, message);
    }


    public static void e(String tag, String message, Throwable throwable) {
        if (sLevel <= Log.ERROR)
            Log.e(TAG_HEAD + tag, message, throwable);
    }

    public static void e(String message, Throwable throwable) {
        if (sLevel <= Log.ERROR)
            Log.e(TAG_HEAD, message, throwable);
    }

    public static void e(String message) {
        if (sLevel <= Log.ERROR)
            Log.e(TAG_HEAD, message);
    }

    public static void v(String tag, String message) {
        if (sLevel <= Log.VERBOSE)
            Log.v(TAG_HEAD + tag, message);
    }

    public static void v(String message) {
        if (sLevel <= Log.VERBOSE)
            Log.v(TAG_HEAD, message);
    }


    private static void init() {
        if (sDebug) {
            sLevel = Log.VERBOSE;
            sIsDevelopMode = true;
        } else {
            sLevel = Log.INFO;
            sIsDevelopMode = false;
        }
    }

    public static boolean isDevelopMode() {
        return sIsDevelopMode;
    }


    /**
     * Above TIRAMISU the wrapper SystemProperties API is used. On older releases the hidden
     * android.os.SystemProperties.getBoolean is called through reflection. Any exception is logged
     * and the result is treated as false.
     */
    private static boolean isAssertPanicLog() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                return SystemProperties.getBoolean("persist.sys.assert.panic", false);
            }
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = SystemPropertiesClass.getDeclaredMethod("getBoolean", String.class, boolean.class);
            Object result = method.invoke(null, new Object[]{"persist.sys.assert.panic", false});
            if (result != null){
                return (Boolean) result;
            }
        } catch (Exception e) {
            // When this runs during class initialization, sLevel still holds its default of zero,
            // so this error message is still written.
            LogUtils.e("isAssertPanic(): ", e);
        }
        return false;
    }

    /**
     * A null context returns without refreshing; otherwise the property is re-read and init
     * recomputes the level and develop mode.
     */
    private static void oppoRefreshLogSwitch(Context context) {
        if (context == null) {
            return;
        }
        sDebug = isAssertPanicLog();
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : " + sDebug);
        init();
    }

    public static void registerLogSwitchObserver(final Context context) {
        // A Handler built without a Looper binds to the calling thread's Looper. That thread
        // therefore needs a Looper, and onChange runs on it.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                oppoRefreshLogSwitch(context);
            }
        };
        // Passing true also delivers changes to descendant URIs of the setting.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("log_switch_type"),
                true, contentObserver);
    }
}
