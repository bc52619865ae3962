package androidx.window.embedding;

import java.security.Provider;

/**
 * Small shared helpers that shorten repeated call sites.
 */
public final class ProviderEntryHelper {
    public static int addBooleanHash(boolean z, int i, int i2) {
        // Hash of the boolean plus i, times i2; for example, with z false, i 2 and i2 31, the
        // result is (1237 + 2) * 31 = 38409.
        return ((Boolean.hashCode(z) + i) * i2);
    }

    /**
     * Adds two entries to the provider and then returns a new empty builder for the caller to
     * fill.
     */
    public static StringBuilder putPairs(Provider openSSLProvider, String str, String str2, String str3, String str4) {
        openSSLProvider.put(str, str2);
        openSSLProvider.put(str3, str4);
        return new StringBuilder();
    }
}
