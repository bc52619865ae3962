// Stand-in for the vendor log SDK's exception logger, which can't be had: it writes the exception
// to the platform log instead of the SDK's log files.
package com.heytap.log.strategy;

import android.util.Log;

public final class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
    }
}
