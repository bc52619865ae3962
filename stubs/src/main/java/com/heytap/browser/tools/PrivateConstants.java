// Stand-in for the browser tools' private key table, which can't be had: its keys are the maker's secrets, so no key is known here and each lookup answers none (null), which the callers treat as "no key".
package com.heytap.browser.tools;

import android.util.Pair;

public final class PrivateConstants {
    private PrivateConstants() {
    }

    /** The AES key for the stored device ids; none here. */
    public static String getKey() {
        return null;
    }

    /** The (key id, AES key) pair that encrypts the kkua header for a package; none here. */
    public static Pair<Integer, String> getV3KeyForKKUA(String packageName) {
        return null;
    }
}
