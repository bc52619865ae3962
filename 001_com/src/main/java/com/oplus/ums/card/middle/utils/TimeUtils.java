package com.oplus.ums.card.middle.utils;

import androidx.window.embedding.ValteVexListSupplier;
import androidx.window.embedding.SeedlingApiSupplier;
import androidx.window.embedding.CardReqMediatorSupplier;
import androidx.window.embedding.CardReqThreadSupplier;
import androidx.window.embedding.PreviewUtilsSupplier;
import androidx.window.embedding.DecimalFormatSupplier;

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
    public static final Lazy yearMonthParser = kotlin.LazyKt.lazy(new ValteVexListSupplier(2));

    @NotNull
    public static final Lazy timeParser = kotlin.LazyKt.lazy(new SeedlingApiSupplier(4));

    @NotNull
    public static final Lazy fullDateParser = kotlin.LazyKt.lazy(new CardReqMediatorSupplier(3));

    @NotNull
    public static final Lazy dateParser = kotlin.LazyKt.lazy(new CardReqThreadSupplier(3));

    @NotNull
    public static final Lazy monthDayParser = kotlin.LazyKt.lazy(new PreviewUtilsSupplier(1));

    @NotNull
    public static final Lazy zoneParser = kotlin.LazyKt.lazy(new DecimalFormatSupplier(2));

    @NotNull
    public static final Lazy weekParser = kotlin.LazyKt.lazy(() -> new LazyDateParser("EEEE", Locale.getDefault()));

    /**
     * Parses a full date string into epoch milliseconds.
     */
    @JvmStatic
    public static final long parseToMillis(@Nullable String str) {
        if (str == null) {
            return 0L;
        }
        try {
            return ((LazyDateParser) fullDateParser.getValue()).parse(str).getTime();
        } catch (ParseException e) {
            CardLogger.errorWithThrowable("TimeUtils", "parseDateFull2", e);
            return 0L;
        }
    }
}
