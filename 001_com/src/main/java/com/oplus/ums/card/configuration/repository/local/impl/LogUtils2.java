/*
 * String and logging helpers that build a message with StringBuilder and pass it to the common
 * logger's LogUtils2 under the given tag.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

public final class LogUtils2 {
    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder concat(String msg, String group) {
        return new StringBuilder().append(msg).append(group);
    }

    /**
     * Delegates to concat, so the suffix is appended straight after msg.
     */
    public static StringBuilder join(String msg, String suffix) {
        return concat(msg, suffix);
    }

    public static void logWithValue(String msg, int type, String tag) {
        // The int is appended right after msg, so "count=" with 3 logs "count=3".
        com.oplus.ums.common.logger.LogUtils2.log(tag, new StringBuilder(msg).append(type).toString());
    }

    public static void logError(String msg, Throwable e, String tag) {
        // The throwable is appended through its toString, which gives the class name and message
        // but not the stack trace.
        com.oplus.ums.common.logger.LogUtils2.logError(tag, new StringBuilder(msg).append(e).toString());
    }

    public static void logThrowable(String msg, Throwable e, String tag) {
        logError(msg, e, tag);
    }
}
