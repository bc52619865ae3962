package com.oplus.pantanal.log.common;

import logging.LogLevelHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogSink {

    void logDebug(@NotNull String tag, @NotNull String info, boolean unifyTagFilter, @NotNull String file, boolean unifyXlog, int depth, boolean unifyLogPath, @Nullable Throwable th);

    void logError(@NotNull String tag, @NotNull String info, boolean unifyTagFilter, @NotNull String file, boolean unifyXlog, int depth, boolean unifyLogPath, @Nullable Throwable th);

    void logInfo(@NotNull String tag, @NotNull String info, boolean unifyTagFilter, @NotNull String file, boolean unifyXlog, int depth, boolean unifyLogPath, @Nullable Throwable th);

    void logWarning(@NotNull String tag, @NotNull String info, boolean unifyTagFilter, @NotNull String file, boolean unifyXlog, int depth, boolean unifyLogPath, @Nullable Throwable th);

    /** Debug record through [sink], with the sink's defaults but the given mask and sensitive text. */
    static void d(LogSink sink, String tag, String msg) {
        d(sink, tag, msg, false, "");
    }

    static void d(LogSink sink, String tag, String msg, boolean maskItem) {
        d(sink, tag, msg, maskItem, "");
    }

    static void d(LogSink sink, String tag, String msg, boolean maskItem, String sensitiveMsg) {
        sink.logDebug(tag, msg, maskItem, sensitiveMsg == null ? "" : sensitiveMsg, false, 1, false, null);
    }

    static void e(LogSink sink, String tag, String msg) {
        sink.logError(tag, msg, false, "", false, 1, false, null);
    }

    public static final class LogSinkUtils {

        public static void log(LogSink logSink, String info, String str) {
            logSink.logDebug(info, str, false, "", false, 1, false, null);
        }

        public static void error(LogSink logSink, String info, String str, int mask) {
            // Bit 8 of mask gives an empty file path, otherwise null; bit 32 gives depth 1,
            // otherwise 0.
            logSink.logError(info, str, false, (mask & 8) != 0 ? "" : null, false, (mask & 32) != 0 ? 1 : 0, false, null);
        }

        /**
         * Mask bits: 4 forces unifyTagFilter off, 8 empties the file path (null otherwise), 32
         * sets depth 1 and 128 drops the throwable. For example, 252 sets 4, 8, 32 and 128, giving
         * false, "", 1 and null.
         */
        public static void logWithThrowable(LogSink logSink, String info, String str, boolean tagFilter, Throwable th, int mask) {
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            String filePath = (mask & 8) != 0 ? "" : null;
            int depth = (mask & 32) != 0 ? 1 : 0;
            Throwable tr = (mask & 128) != 0 ? null : th;
            logSink.logInfo(info, str, unifyTagFilter, filePath, false, depth, false, tr);
        }

        /**
         * Same mask rules as logWithThrowable, except that bit 8 clear keeps the caller's filePath
         * rather than null, and no throwable is passed.
         */
        public static void logWithTag(LogSink logSink, String info, String str, boolean tagFilter, String filePath, int mask) {
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            String filePath2 = (mask & 8) != 0 ? "" : filePath;
            int depth = (mask & 32) != 0 ? 1 : 0;
            logSink.logWarning(info, str, unifyTagFilter, filePath2, false, depth, false, null);
        }

        /**
         * Same mask handling as logWithTag, but the log is written straight to
         * LogLevelHolder.INSTANCE instead of a given sink.
         */
        public static void logWithTagStatic(String tag, String info, boolean tagFilter, String filePath, int mask) {
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            String filePath2 = (mask & 8) != 0 ? "" : filePath;
            int depth = (mask & 32) != 0 ? 1 : 0;
            LogLevelHolder.INSTANCE.writeLog(tag, info, unifyTagFilter, filePath2, false, depth, false, null);
        }
    }
}
