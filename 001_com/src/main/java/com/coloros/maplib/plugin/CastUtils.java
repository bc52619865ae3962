/*
 * Turns untyped results of reflective plugin calls into boxed values, substituting a default for
 * null: false for Boolean and zero for the numeric types.
 */
package com.coloros.maplib.plugin;

public class CastUtils {

    public static Boolean castBoolean(Object aObj) {
        if (aObj == null) {
            return Boolean.FALSE;
        }

        return convertInstance(aObj, Boolean.class);
    }

    public static Double castDouble(Object aObj) {
        if (aObj == null) {
            return Double.valueOf("0");
        }
        return convertInstance(aObj, Double.class);
    }

    public static Integer castInteger(Object aObj) {
        if (aObj == null) {
            return Integer.valueOf("0");
        }
        return convertInstance(aObj, Integer.class);
    }

    public static Long castLong(Object aObj) {
        if (aObj == null) {
            return Long.valueOf("0");
        }
        return convertInstance(aObj, Long.class);
    }

    /**
     * Returns null instead of throwing when the object has another type, so castInteger on a Long
     * yields null rather than zero.
     */
    private static <T> T convertInstance(Object aObj, Class<T> aClass) {
        try {
            return (T) aClass.cast(aObj);
        } catch (ClassCastException e) {
            return null;
        }
    }

}
