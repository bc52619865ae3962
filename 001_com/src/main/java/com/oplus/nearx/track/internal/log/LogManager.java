/*
 * Holds the process-wide track logger. A static block probes once whether the log SDK's Logger
 * class loads, getInstance lazily creates the single LogManager with double-checked locking, and
 * init builds one Logger for business "track". init uses Logger directly, so it depends on that
 * class being present.
 */
package com.oplus.nearx.track.internal.log;

import android.content.Context;

import com.heytap.log.Logger;

public final class LogManager {
    public static LogManager instance;
    public static boolean loggerAvailable;
    public Context context;
    public boolean debugEnabled;
    public boolean initialized;
    public Logger logger = null;
    public boolean enableHLog;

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

    public boolean isLoggerAvailable() {
        return loggerAvailable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the log SDK's logger for the track SDK once.
     */
    public synchronized void init(Context context) {
        // Repeat calls return here, so the context from the first call is the one kept.
        if (initialized) {
            return;
        }
        // Prefers the application context, which lives as long as the process; falls back to the
        // given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Logger.Config config = new Logger.Config();
        config.business = "track";
        logger = new Logger(this.context, config);
        initialized = true;
    }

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
