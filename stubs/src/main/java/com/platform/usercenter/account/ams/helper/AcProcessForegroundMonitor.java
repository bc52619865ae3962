// Stand-in for the account SDK's foreground monitor (the vendor's sign-in SDK can't be had): asks the
// system whether this process is in the foreground.
package com.platform.usercenter.account.ams.helper;

import android.app.ActivityManager;

public final class AcProcessForegroundMonitor {
    private static final AcProcessForegroundMonitor INSTANCE = new AcProcessForegroundMonitor();

    private AcProcessForegroundMonitor() {
    }

    public static AcProcessForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
