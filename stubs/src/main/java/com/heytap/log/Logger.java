// Stand-in for the HLog log SDK's logger, which can't be had: it prints to logcat and keeps the upload task in effect; the log server is not rebuilt, so an upload request is only logged.
package com.heytap.log;

import android.content.Context;
import android.util.Log;
import com.heytap.log.dto.TraceConfigDto;
import com.heytap.log.util.PreferenceStore;

public class Logger {
    public final Config config;
    public final LogPrinter logPrinter = new LogPrinter();
    public final TraceConfigHolder traceConfigHolder = new TraceConfigHolder();
    private final SimpleLog simpleLog = new SimpleLog();

    public Logger(Context context, Config config) {
        this.config = config;
        PreferenceStore.init(context);
    }

    public static class Config {
        public String business = "";
        public String uploadExtra;
    }

    /** Prints at an android.util.Log priority. */
    public static class LogPrinter {
        public void log(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }
    }

    public static class SimpleLog {
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    public static class TraceConfigHolder {
        private volatile TraceConfigDto current;

        public void update(TraceConfigDto dto) {
            current = dto;
        }
    }

    public SimpleLog getSimpleLog() {
        return simpleLog;
    }

    public void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void upload(String business, String traceId, long beginTime, long endTime, boolean force, String extra, Object listener) {
        Log.i("Logger", "no log server: logs of " + business + " trace " + traceId + " from " + beginTime + " to " + endTime + " not uploaded");
    }
}
