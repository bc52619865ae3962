// Stand-in for the MSP SDK's logger, which can't be had: it prints to logcat.
package com.heytap.mspsdk.log;

import android.util.Log;

public final class MspLog {
    private MspLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
