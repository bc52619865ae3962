/*
 * Declares the native digest, signature and URL parameter encoding functions; calling any of them
 * requires the backing native library to be loaded.
 */
package com.coloros.maplib;

public class JNIDigest {
    public static native String digest(String xml);

    public static native byte[] digest(byte[] data);

    public static native String getSignDigestString(String url);

    public static native String encodeUrlParamsValue(String url);
}
