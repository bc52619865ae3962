// Stand-in for the vendor OS's OifaceManager, which only the vendor's devices have: no game packages are known; the callback is kept.
package com.oplus.oiface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OifaceManager {
    private static final Map<String, OifaceManager> INSTANCES = new ConcurrentHashMap<>();
    private IOIfaceCallback mCallback;

    public static OifaceManager getInstance(String tag) {
        return INSTANCES.computeIfAbsent(tag, t -> new OifaceManager());
    }

    public String getSupportGameStartPackage() {
        return "";
    }

    public boolean registerOifaceCallback(IOIfaceCallback callback) {
        mCallback = callback;
        return callback != null;
    }
}
