/*
 * Static facade that passes each digest, signing and URL-encoding request unchanged to the native
 * method of the same name in JNIDigest.
 */
package com.coloros.maplib;

public class AppDigest {
    public static String digest(String xml) {
        return JNIDigest.digest(xml);
    }

    public static byte[] digest(byte[] data) {
        return JNIDigest.digest(data);
    }

    public static String getSignDigestString(String url) {
        return JNIDigest.getSignDigestString(url);
    }

    public static String encodeUrlParamsValue(String url) {
        return JNIDigest.encodeUrlParamsValue(url);
    }
}
