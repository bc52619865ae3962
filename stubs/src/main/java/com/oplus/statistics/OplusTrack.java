// Stand-in for the vendor's OplusTrack statistics SDK, which can't be had: there is no statistics
// server to upload to, so each event is logged and kept in this process's list of recorded events.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OplusTrack {
    public static final int FLAG_SEND_TO_DCS = 1;

    private static final String TAG = "OplusTrack";

    /** One recorded event: app id, log tag, event id and its data. */
    public static final class Event {
        public final String appId;
        public final String logTag;
        public final String eventId;
        public final Map<String, String> data;

        Event(String appId, String logTag, String eventId, Map<String, String> data) {
            this.appId = appId;
            this.logTag = logTag;
            this.eventId = eventId;
            this.data = data;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private OplusTrack() {
    }

    public static void init(Context context) {
        init(context, new OTrackConfig.Builder().build());
    }

    public static void init(Context context, OTrackConfig trackConfig) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> data) {
        if (context == null || eventId == null) {
            return false;
        }
        Map<String, String> copy = data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data);
        EVENTS.add(new Event(appId, logTag, eventId, copy));
        Log.i(TAG, "onCommon " + logTag + "/" + eventId + " " + copy);
        return true;
    }

    /** The events recorded so far in this process, oldest first. */
    public static List<Event> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
