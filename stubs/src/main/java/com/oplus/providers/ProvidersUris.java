// Stand-in for the vendor's settings-provider URIs, which can't be had: the platform's own settings
// tables (android.provider.Settings.Global and Settings.Secure), which the settings wrappers read.
package com.oplus.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public final class ProvidersUris {
    private ProvidersUris() {
    }

    public static final class GlobalSettingsUris {
        public static final Uri contentUri = Settings.Global.CONTENT_URI;

        private GlobalSettingsUris() {
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Global.getInt(cr, name, def);
        }
    }

    public static final class SecureSettingsUris {
        public static final Uri contentUri = Settings.Secure.CONTENT_URI;

        private SecureSettingsUris() {
        }
    }
}
