// Stand-in for the OplusTrack statistics SDK, which can't be had: the device's data collection service
// it sends to is not rebuilt, so each event is checked and written to logcat instead.
package com.oplus.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class OplusTrack {
    public static final int FLAG_SEND_TO_DCS = 1;
    private static final String TAG = "OplusTrack";
    private static volatile Context appContext;

    private OplusTrack() {
    }

    public static void init(Context context) {
        init(context, new OTrackConfig.Builder().build());
    }

    public static void init(Context context, OTrackConfig trackConfig) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Records one event; false when there is no context or no event id.
     */
    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> logMap) {
        if ((context == null && appContext == null) || TextUtils.isEmpty(eventId)) {
            Log.w(TAG, "onCommon: dropped, context or eventId missing, eventId=" + eventId);
            return false;
        }
        Log.i(TAG, "onCommon: appId=" + appId + ", logTag=" + logTag + ", eventId=" + eventId + ", logMap=" + logMap);
        return true;
    }
}
