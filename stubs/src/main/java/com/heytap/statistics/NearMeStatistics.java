// Stand-in for the NearMe statistics SDK, which can't be had: the device's data collection service it
// sends to is not rebuilt, so each event is checked and written to logcat instead.
package com.heytap.statistics;

import android.content.Context;
import android.util.Log;

import com.heytap.statistics.event.CustomEvent;

public final class NearMeStatistics {
    private static final String TAG = "NearMeStatistics";

    private NearMeStatistics() {
    }

    /** Records one event of the app; an event without a context or an id is dropped. */
    public static void onBaseEvent(Context context, int appId, CustomEvent event) {
        if (context == null || event == null || event.getEventId() == null) {
            Log.w(TAG, "onBaseEvent: dropped, context or event missing");
            return;
        }
        Log.i(TAG, "onBaseEvent: appId=" + appId + ", category=" + event.getCategoryId() + ", eventId="
                + event.getEventId() + ", properties=" + event.getProperties());
    }
}
