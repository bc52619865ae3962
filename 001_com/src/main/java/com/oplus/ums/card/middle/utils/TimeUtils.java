/*
 * Holds Lazy parser holders whose values are created on the first getValue call, and converts a
 * date string to epoch milliseconds with fullDateParser. parseToMillis returns 0 for a null input
 * and for any ParseException, logging the exception, so a 0 result covers null, unparsable and
 * epoch input alike.
 */
package com.oplus.ums.card.middle.utils;

import androidx.window.embedding.ValteVexTaskSupplier;
import androidx.window.embedding.SeedlingTaskSupplier;
import androidx.window.embedding.MediatorTaskSupplier;
import androidx.window.embedding.CardReqTaskSupplier;
import androidx.window.embedding.PreviewTaskSupplier;
import androidx.window.embedding.FormatTaskSupplier;

import java.text.ParseException;
import java.util.Locale;

import kotlin.jvm.JvmStatic;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.oplus.ums.card.common.log.CardLogger;

public final class TimeUtils {

    @NotNull
    public static final Lazy yearMonthParser = kotlin.LazyKt.lazy(new ValteVexTaskSupplier(2));

    @NotNull
    public static final Lazy timeParser = kotlin.LazyKt.lazy(new SeedlingTaskSupplier(4));

    @NotNull
    public static final Lazy fullDateParser = kotlin.LazyKt.lazy(new MediatorTaskSupplier(3));

    @NotNull
    public static final Lazy dateParser = kotlin.LazyKt.lazy(new CardReqTaskSupplier(3));

    @NotNull
    public static final Lazy monthDayParser = kotlin.LazyKt.lazy(new PreviewTaskSupplier(1));

    @NotNull
    public static final Lazy zoneParser = kotlin.LazyKt.lazy(new FormatTaskSupplier(2));

    /**
     * EEEE parses full weekday names, such as Monday, in the default locale read when this Lazy is
     * first resolved.
     */
    @NotNull
    public static final Lazy weekParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("EEEE", Locale.getDefault()));

    @JvmStatic
    public static final long parseToMillis(@Nullable String str) {
        // Null returns before the Lazy is touched, so the parser is not created.
        if (str == null) {
            return 0L;
        }
        try {
            // Creates fullDateParser on the first call. The cast relies on its supplier producing
            // a LazyDateParser, whose own lock serializes the parse.
            return ((LazyDateParser) fullDateParser.getValue()).parse(str).getTime();
        } catch (ParseException e) {
            CardLogger.errorWithThrowable("TimeUtils", "parseDateFull2", e);
            return 0L;
        }
    }
}
