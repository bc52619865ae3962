/*
 * Formats epoch milliseconds as a local date-time text with millisecond precision, and keeps
 * lazily built formatters with the same pattern. formatWholeDate creates a fresh SimpleDateFormat
 * on every call, so it shares no formatter instance between threads.
 */
package com.oplus.ums.card.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


import kotlin.Lazy;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateUtils {
    
    @NotNull
    public static final Lazy wholeFormatLazy;
    
    @NotNull
    public static final Lazy lazyUnused;

    static {
        // Each Lazy constructs its formatter only on its first getValue call.
        wholeFormatLazy = kotlin.LazyKt.lazy(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US));
        lazyUnused = kotlin.LazyKt.lazy(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US));
    }

    @JvmStatic
    @Nullable
    public static final String formatWholeDate(long millis) {
        
        try {
            Date date = new Date(millis);
            // Locale.US keeps the digits ASCII whatever the device locale is, and the JVM default
            // time zone applies.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
        } catch (Throwable error) {
            // Any Throwable is logged and replaced by an empty string, so a failure returns ""
            // rather than null.
            com.oplus.ums.card.common.log.CardLogger.error("DateUtils", "generateWholeFormatDate error = " + error.getMessage());
            
            return "";
        }
    }
}
