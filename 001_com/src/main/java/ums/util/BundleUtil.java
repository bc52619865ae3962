/*
 * Reads an optional int from a Bundle, returning null for a missing key and also for a stored 0;
 * any other int comes back boxed.
 */
package ums.util;

import android.os.Bundle;

import kotlin.jvm.JvmStatic;

public final class BundleUtil {

    @JvmStatic
    public static final Integer getOptionalInt(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            return null;
        }
        try {
            int value = bundle.getInt(key, 0);
            if (value != 0) {
                return Integer.valueOf(value);
            }
            return null;
        } catch (ClassCastException e) {
            return null;
        }
    }
}
