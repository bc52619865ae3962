/*
 * Defines a logging sink with four levels that share the same eight arguments: tag, message, a
 * tag-filter flag, a file or sensitive-text string, an xlog flag, a depth, a log-path flag and an
 * optional throwable. The static helpers on the interface and in LogSinkUtils fill in whatever a
 * caller leaves out, mostly false, empty text, depth 1 and no throwable. Each helper writes either
 * to a sink passed in or to LogLevelHolder.INSTANCE. The mask variants build some of these
 * arguments from bits of an int instead of using fixed defaults.
 */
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
        // The shorter overloads funnel into the five-argument d, so its defaults hold for all
        // three.
        d(sink, tag, msg, false, "");
    }

    static void d(LogSink sink, String tag, String msg, boolean maskItem) {
        d(sink, tag, msg, maskItem, "");
    }

    static void d(LogSink sink, String tag, String msg, boolean maskItem, String sensitiveMsg) {
        // A null sensitive text becomes an empty string before it reaches the sink; the xlog and
        // log-path flags stay false and depth stays 1.
        sink.logDebug(tag, msg, maskItem, sensitiveMsg == null ? "" : sensitiveMsg, false, 1, false, null);
    }

    static void e(LogSink sink, String tag, String msg) {
        // Has no mask or sensitive-text overload, so tag filtering is always off here.
        sink.logError(tag, msg, false, "", false, 1, false, null);
    }

    static void logI(LogSink sink, String tag, String msg) {
        logI(sink, tag, msg, false, "");
    }

    static void logI(LogSink sink, String tag, String msg, boolean maskItem, String sensitiveMsg) {
        sink.logInfo(tag, msg, maskItem, sensitiveMsg == null ? "" : sensitiveMsg, false, 1, false, null);
    }

    static void loge(LogSink sink, String tag, String msg) {
        e(sink, tag, msg);
    }

    /** Debug record through the card SDK's own sink. */
    static void logD(String tag, String msg) {
        // Goes through d, so it gets the same defaults with LogLevelHolder.INSTANCE as the sink.
        d(LogLevelHolder.INSTANCE, tag, msg);
    }

    /** Debug record of the card SDK that only a debug build shows. */
    static void logButDebug(String tag, String msg) {
        logD(tag, msg);
    }

    static void infoWithContext(String tag, String msg) {
        LogLevelHolder.INSTANCE.logInfo(tag, msg, false, "", false, 1, false, null);
    }

    static void warnWithContext(String tag, String msg) {
        LogLevelHolder.INSTANCE.logWarning(tag, msg, false, "", false, 1, false, null);
    }

    static void error(String tag, String msg) {
        e(LogLevelHolder.INSTANCE, tag, msg);
    }

    public static final class LogSinkUtils {

        /* The card SDK's own records, through its sink LogLevelHolder. */

        public static void i(String tag, String msg) {
            i(tag, msg, false);
        }

        public static void i(String tag, String msg, boolean maskItem) {
            // maskItem fills the tag-filter argument; every other argument keeps its default.
            LogLevelHolder.INSTANCE.logInfo(tag, msg, maskItem, "", false, 1, false, null);
        }

        public static void d(String tag, String msg) {
            LogLevelHolder.INSTANCE.logDebug(tag, msg, false, "", false, 1, false, null);
        }

        public static void debug(String tag, String msg) {
            d(tag, msg);
        }

        public static void log(String tag, String msg) {
            d(tag, msg);
        }

        public static void e(String tag, String msg) {
            LogLevelHolder.INSTANCE.logError(tag, msg, false, "", false, 1, false, null);
        }

        public static void error(String tag, String msg) {
            e(tag, msg);
        }

        public static void logWithTag(String tag, String msg) {
            LogLevelHolder.INSTANCE.logWarning(tag, msg, false, "", false, 1, false, null);
        }

        /** The detail is a sensitive part of the record, kept apart from its message. */
        public static void logWithTag(String tag, String msg, String detail) {
            // A null detail is sent as empty text, which is what the two-argument overload always
            // sends.
            LogLevelHolder.INSTANCE.logWarning(tag, msg, false, detail == null ? "" : detail, false, 1, false, null);
        }

        public static void logWithThrowable(String tag, String msg) {
            LogLevelHolder.INSTANCE.logInfo(tag, msg, false, "", false, 1, false, null);
        }

        public static void logWithTagStatic(String tag, String msg) {
            // Writes through LogLevelHolder.INSTANCE.writeLog rather than one of the four level
            // methods, with the same defaults.
            LogLevelHolder.INSTANCE.writeLog(tag, msg, false, "", false, 1, false, null);
        }

        /* Records through a given sink. */

        public static void info(LogSink logSink, String tag, String msg) {
            info(logSink, tag, msg, false);
        }

        public static void info(LogSink logSink, String tag, String msg, boolean maskItem) {
            logSink.logInfo(tag, msg, maskItem, "", false, 1, false, null);
        }

        public static void verbose(LogSink logSink, String tag, String msg) {
            logSink.logDebug(tag, msg, false, "", false, 1, false, null);
        }

        public static void warn(LogSink logSink, String tag, String msg) {
            logSink.logWarning(tag, msg, false, "", false, 1, false, null);
        }

        public static void log(LogSink logSink, String tag, String msg) {
            logSink.logDebug(tag, msg, false, "", false, 1, false, null);
        }

        public static void error(LogSink logSink, String tag, String msg, int mask) {
            // Bit 8 of mask picks the file argument: empty text when set, null when clear. Bit 32
            // picks depth 1 when set and 0 when clear. For example, mask 40 gives "" and depth 1,
            // and mask 0 gives null and 0.
            logSink.logError(tag, msg, false, (mask & 8) != 0 ? "" : null, false, (mask & 32) != 0 ? 1 : 0, false, null);
        }

        public static void logWithThrowable(LogSink logSink, String tag, String msg, boolean tagFilter, Throwable th, int mask) {
            // Each bit overrides one argument: bit 4 forces tag filtering off, bit 8 picks empty
            // text over null for the file, bit 32 picks depth 1 over 0, and bit 128 drops the
            // throwable. For example, mask 252 sets bits 4, 8, 32 and 128 as well as 16 and 64,
            // which are not read. It therefore logs with filtering off, file "", depth 1 and no
            // throwable, whatever tagFilter and th were.
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            String filePath = (mask & 8) != 0 ? "" : null;
            int depth = (mask & 32) != 0 ? 1 : 0;
            Throwable tr = (mask & 128) != 0 ? null : th;
            logSink.logInfo(tag, msg, unifyTagFilter, filePath, false, depth, false, tr);
        }

        public static void logWithTag(LogSink logSink, String tag, String msg, boolean tagFilter, String filePath, int mask) {
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            // When bit 8 is clear, the caller's filePath is kept rather than replaced by null.
            String filePath2 = (mask & 8) != 0 ? "" : filePath;
            int depth = (mask & 32) != 0 ? 1 : 0;
            logSink.logWarning(tag, msg, unifyTagFilter, filePath2, false, depth, false, null);
        }

        public static void logWithTagStatic(String tag, String info, boolean tagFilter, String filePath, int mask) {
            boolean unifyTagFilter = (mask & 4) != 0 ? false : tagFilter;
            String filePath2 = (mask & 8) != 0 ? "" : filePath;
            int depth = (mask & 32) != 0 ? 1 : 0;
            // Same bit rules as the sink variant of logWithTag, but written through
            // LogLevelHolder.INSTANCE.writeLog.
            LogLevelHolder.INSTANCE.writeLog(tag, info, unifyTagFilter, filePath2, false, depth, false, null);
        }
    }
}
