package com.oplus.garsatia.ums.cardservice.utils;

import android.net.Uri;

public final class StartupProviderUris {
    /**
     * Both URIs are parsed once when the class loads, so every caller shares the same instances.
     */
    public static final Uri metisServiceUri;

    public static final Uri sceneServiceUri;

    static {
        Uri sceneUri = Uri.parse("content://com.oplus.sceneservice.StartupProvider");
        sceneServiceUri = sceneUri;
        Uri metisUri = Uri.parse("content://com.oplus.metis.StartupProvider");
        metisServiceUri = metisUri;
    }
}
