// Stand-in for the vendor's app-feature provider SDK, which can't be had: each app feature is read
// from the platform's global settings table under its name (absent means the default / unsupported).
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AppFeatureProviderUtils {
    private AppFeatureProviderUtils() {
    }

    /** Boolean value of the feature, or defaultValue when it is not set. */
    public static boolean getBoolean(ContentResolver resolver, String name, boolean defaultValue) {
        String value = Settings.Global.getString(resolver, name);
        return value == null ? defaultValue : ("1".equals(value) || Boolean.parseBoolean(value));
    }

    /** String value of the feature, or defaultValue when it is not set. */
    public static String getString(ContentResolver resolver, String name, String defaultValue) {
        String value = Settings.Global.getString(resolver, name);
        return value == null ? defaultValue : value;
    }

    /** String value of the feature, or null when it is not set; the type names the value's kind. */
    public static String getStringForFeature(ContentResolver resolver, String name, String type) {
        return Settings.Global.getString(resolver, name);
    }

    /** Whether the feature is present. */
    public static boolean isFeatureSupport(ContentResolver resolver, String name) {
        return Settings.Global.getString(resolver, name) != null;
    }
}
