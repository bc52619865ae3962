// Stand-in for the vendor's usage-calculation SDK (the device's app-usage statistics service), which can't be had: no usage service here, so the app is never authorized to read usage.
package com.oplus.usagecalculate;

import android.app.Application;

import java.util.Collections;
import java.util.Map;

public final class UsageCalculatorManager {
    private static final UsageCalculatorManager INSTANCE = new UsageCalculatorManager();

    private UsageCalculatorManager() {
    }

    /** The SDK's single manager. */
    public static UsageCalculatorManager instance() {
        return INSTANCE;
    }

    /** Binds the usage service; nothing to bind here. */
    public void init(Application application) {
    }

    /** Whether the user let the app read usage data; no usage service here, so not. */
    public boolean isAuthorized() {
        return false;
    }

    /**
     * Usage between the two times: date -> usage group -> package -> record; no usage service here, so
     * there is none.
     */
    public Map<String, Map<String, Map<String, AppUsageRecord>>> queryAppUsageInfo(long startTimeMillis,
            long endTimeMillis, boolean isAppDetail, boolean filterSystem) {
        return Collections.emptyMap();
    }
}
