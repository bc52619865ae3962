package com.oplus.ums.card.configuration.repository.local.impl;

public final class LogUtils2 {
    /**
     * Returns the builder unfinished so callers can append more.
     */
    public static StringBuilder concat(String msg, String group) {
        return new StringBuilder().append(msg).append(group);
    }

    public static void logWithValue(String msg, int type, String tag) {
        // The int is appended directly after msg, with no separator.
        logging.CardCreatorFunction.log(tag, new StringBuilder(msg).append(type).toString());
    }

    public static void logError(String msg, Throwable e, String tag) {
        // Appends the throwable's toString, not its stack trace.
        com.garsatia.server.common.utils.ServerLog.logError(tag, new StringBuilder(msg).append(e).toString());
    }
}
