/*
 * Logs an error through the given Logger after joining prefix and message, so "load: " and
 * "timeout" give "load: timeout".
 */
package com.oplus.pantanal.seedling;

import com.oplus.pantanal.seedling.util.Logger;

public final class SeedlingLogUtils {
    /**
     * prefix and message are joined with no separator.
     */
    public static void logError(String prefix, String message, Logger logger, String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(message);
        logger.e(tag, builder.toString());
    }
}
