// Stand-in for the vendor's standard device-id SDK (a system service of the device), which can't be had: no id service here, so it reports itself unsupported.
package com.oplus.stdid.sdk;

import android.content.Context;

public final class StdIdSdk {
    private StdIdSdk() {
    }

    /** Binds the id service; nothing to bind here. */
    public static void init(Context context) {
    }

    /** Whether the device's id service is present. */
    public static boolean isSupported() {
        return false;
    }

    /** The id of one type (16 GUID, 8 OUID, 4 DUID, 2 AUID); no id service here, so none. */
    public static String queryId(int type, String name) {
        return null;
    }

    /** Whether the user allowed the OUID; no id service here, so not. */
    public static boolean getOUIDStatus() {
        return false;
    }
}
