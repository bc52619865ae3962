package com.oplus.nearx.track.internal.log;

import android.content.Context;

import com.heytap.log.Logger;

/**
 * Process-wide holder for the log Logger.
 */
public final class LogManager {
    public static LogManager instance;
    public static boolean loggerAvailable;
    public Context context;
    public boolean debugEnabled;
    public boolean initialized;
    public Logger logger = null;

    // checks whether the Logger class can be loaded at runtime
    static {
        try {
            Class.forName(Logger.class.getName());
            loggerAvailable = true;
        } catch (Throwable unused) {
            loggerAvailable = false;
        }
    }

    public LogManager() {
        this.debugEnabled = false;
        this.initialized = false;
    }

    /**
     * Double-checked lock: the outer check skips locking once an instance exists, and the inner
     * check stops two racing threads from each creating one.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }
}
