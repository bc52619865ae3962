/*
 * Holds two content-provider URIs for StartupProvider authorities, parsed once when the class
 * loads and shared as constants.
 */
package com.oplus.garsatia.ums.cardservice.utils;

import android.net.Uri;

public final class StartupProviderUris {
    public static final Uri metisServiceUri;

    public static final Uri sceneServiceUri;

    static {
        sceneServiceUri = Uri.parse("content://com.oplus.sceneservice.StartupProvider");
        metisServiceUri = Uri.parse("content://com.oplus.metis.StartupProvider");
    }
}
