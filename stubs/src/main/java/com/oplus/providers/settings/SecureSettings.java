// Stand-in for the vendor's settings-provider wrapper, which can't be had: reads and writes the
// platform's secure settings table (android.provider.Settings.Secure).
package com.oplus.providers.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SecureSettings {
    private SecureSettings() {
    }

    public static int getGlobalSettingsUris(ContentResolver cr, String name, int defaultValue) {
        return Settings.Secure.getInt(cr, name, defaultValue);
    }

    public static boolean putGlobalSettingsUris(ContentResolver cr, String name, String value) {
        return Settings.Secure.putString(cr, name, value);
    }
}
