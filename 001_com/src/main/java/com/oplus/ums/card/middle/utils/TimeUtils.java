package com.oplus.ums.card.middle.utils;


import java.text.ParseException;
import java.util.Locale;

import kotlin.jvm.JvmStatic;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.oplus.ums.card.common.log.CardLogger;

/**
 * Shared date parsers, each built lazily on first access.
 */
public final class TimeUtils {

    @NotNull
    public static final Lazy yearMonthParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("yyyy-MM-dd HH:mm:ss", Locale.CHINA));

    @NotNull
    public static final Lazy timeParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault()));

    @NotNull
    public static final Lazy fullDateParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()));

    @NotNull
    public static final Lazy dateParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("MM月dd日 HH:mm", Locale.getDefault()));

    @NotNull
    public static final Lazy monthDayParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("HH:mm", Locale.getDefault()));

    @NotNull
    public static final Lazy zoneParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("yyyyMMdd", Locale.CHINESE));

    @NotNull
    public static final Lazy weekParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("EEEE", Locale.getDefault()));

    /**
     * Parses a full date string into epoch milliseconds.
     */
    @JvmStatic
    public static final long parseToMillis(@Nullable String str) {
        try {
            return ((LazyDateParser) fullDateParser.getValue()).parse(str).getTime();
        } catch (ParseException e) {
            CardLogger.errorWithThrowable("TimeUtils", "parseDateFull2", e);
            return 0L;
        }
    }
}
