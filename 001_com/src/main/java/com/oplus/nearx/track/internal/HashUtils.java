package com.oplus.nearx.track.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest and hex digits that a crash's stack trace hash is written with; the digest is
 * shared, so only the crash reporter's single worker thread uses it.
 */
public final class HashUtils {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static final MessageDigest MD5_DIGEST;

    static {
        try {
            MD5_DIGEST = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private HashUtils() {
    }
}
