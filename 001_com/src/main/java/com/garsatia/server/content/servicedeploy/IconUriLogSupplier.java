/*
 * Builds a log message about parsing an icon resource for a URI, and builds it only when invoke is
 * called.
 */
package com.garsatia.server.content.servicedeploy;

import android.net.Uri;


import kotlin.jvm.functions.Function0;

public final class IconUriLogSupplier implements Function0 {
    public final Uri uri;
    public final int type;

    public IconUriLogSupplier(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Type 0 gives the "parseIconRes" wording, and every other value falls through to the
        // spaced "parse icon res" wording.
        switch (this.type) {
            case 0:
                return "parseIconRes, uri:" + this.uri;
            default:
                return "parse icon res, uri:" + this.uri;
        }
    }
}
