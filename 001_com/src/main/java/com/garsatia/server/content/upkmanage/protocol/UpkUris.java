package com.garsatia.server.content.upkmanage.protocol;

import android.net.Uri;

public final class UpkUris {
    /**
     * Content URI through which UPK records are read.
     */
    public static final Uri UPK_URI = Uri.parse("content://com.oplus.garsatia.ums.statictis/upk");
}
