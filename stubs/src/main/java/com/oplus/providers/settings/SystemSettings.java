// Stand-in for the vendor's settings-provider wrapper, which can't be had: reads the platform's
// system settings table (android.provider.Settings.System).
package com.oplus.providers.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SystemSettings {
    private SystemSettings() {
    }

    public static String getSystemSettingsUris(ContentResolver cr, String name) {
        return Settings.System.getString(cr, name);
    }
}
