// Stand-in for the vendor's usage-calculation SDK (the device's app-usage statistics service), which can't be had: no usage service here, so the app is never authorized to read usage.
package com.oplus.usagecalculate;

import android.app.Application;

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
}
