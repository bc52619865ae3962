/*
 * Folds a boolean's hash into a running value and puts two entries into a Provider.
 */
package androidx.window.embedding;

import java.security.Provider;

public final class ProviderEntryHelper {
    public static int addBooleanHash(boolean z, int i, int i2) {
        // Example: z true gives hashCode 1231, so i 0 and i2 31 give 38161.
        return ((Boolean.hashCode(z) + i) * i2);
    }

    public static StringBuilder putPairs(Provider openSSLProvider, String key1, String value1, String key2, String value2) {
        openSSLProvider.put(key1, value1);
        openSSLProvider.put(key2, value2);
        // The builder returned is new and empty.
        return new StringBuilder();
    }
}
