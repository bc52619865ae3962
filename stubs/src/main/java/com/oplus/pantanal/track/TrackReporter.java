// Stand-in for the maker's track SDK's reporter, which can't be had: hands one event to the track
// provider at the given URI, in the eventId, logTag and data columns that the provider reads.
package com.oplus.pantanal.track;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Map;

public final class TrackReporter {
    private TrackReporter() {
    }

    public static void report(Context context, String uri, String logTag, String eventId,
            Map<String, String> data) {
        ContentValues values = new ContentValues();
        values.put("eventId", eventId);
        values.put("logTag", logTag);
        values.put("data", String.valueOf(data));
        context.getContentResolver().insert(Uri.parse(uri), values);
    }
}
