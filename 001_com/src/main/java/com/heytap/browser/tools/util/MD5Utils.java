package com.heytap.browser.tools.util;

import java.util.Locale;

import app.display.Md5Utils;

/**
 * MD5 of a text as 32 lower-case hex digits (the stored ids compare in lower case); the digest is
 * {@link Md5Utils}'s.
 */
public final class MD5Utils {
    private MD5Utils() {
    }

    public static String checkSum(String text) {
        return text == null ? "" : Md5Utils.md5Hex(text.getBytes()).toLowerCase(Locale.US);
    }
}
