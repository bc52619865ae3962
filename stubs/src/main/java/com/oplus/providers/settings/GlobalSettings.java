// Stand-in for the vendor's settings-provider wrapper, which can't be had: reads the platform's
// global settings table (android.provider.Settings.Global).
package com.oplus.providers.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public final class GlobalSettings {
    private GlobalSettings() {
    }

    public static String getGlobalSettings(ContentResolver cr, String name) {
        return Settings.Global.getString(cr, name);
    }
}
