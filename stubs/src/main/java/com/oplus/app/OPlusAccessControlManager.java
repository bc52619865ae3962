// Stand-in for the vendor access-control (app hiding) service, which can't be had: a device without
// the vendor's OS hides no apps, so the switch reads off and no app is listed.
package com.oplus.app;

import java.util.Collections;
import java.util.Map;

public final class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;

    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    private OPlusAccessControlManager() {
    }

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    public boolean getAccessControlEnabled(String type, int userId) {
        return false;
    }

    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return Collections.emptyMap();
    }

    public void registerAccessControlObserver(String type, IOplusAccessControlObserver observer) {
    }
}
