package com.garsatia.server.card.support.shelf;

import com.oplus.ums.common.logger.LogUtils2;

import java.util.Arrays;

import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class ShelfUtil {
    /**
     * Registers the algorithm on the provider as a side effect, then returns the two strings
     * joined.
     */
    public static String addAlgorithmAndConcat(ConfigurableProvider receiver, String algorithm, String className, String first, String second) {
        receiver.addAlgorithm(algorithm, className);
        return first + second;
    }

    /**
     * The value is appended in decimal after prefix and logged under tag.
     */
    public static void logFormatted(String prefix, int value, String tag) {
        LogUtils2.log(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * The value is appended after prefix and logged under tag; an array of row ids is written out
     * element by element.
     */
    public static void logWithValue(String prefix, Object value, String tag) {
        String text = value instanceof long[] ? Arrays.toString((long[]) value) : String.valueOf(value);
        LogUtils2.log(tag, prefix + text);
    }
}
