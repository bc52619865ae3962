// Stand-in for the vendor OS's resource-event client (Osense), which only the vendor's devices have:
// this device has no Osense service, so registering a callback fails and no event comes.
package com.oplus.osense;

import com.oplus.osense.eventinfo.EventConfig;
import com.oplus.osense.eventinfo.OsenseEventCallback;

public final class OsenseResEventClient {
    private static final OsenseResEventClient INSTANCE = new OsenseResEventClient();

    private OsenseResEventClient() {
    }

    public static OsenseResEventClient getInstance() {
        return INSTANCE;
    }

    public void registerEventCallback(OsenseEventCallback callback, EventConfig config) {
        throw new UnsupportedOperationException("no Osense service on this device");
    }

    public void unregisterEventCallback(OsenseEventCallback callback) {
    }
}
