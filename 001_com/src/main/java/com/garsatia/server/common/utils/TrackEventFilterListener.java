package com.garsatia.server.common.utils;

import android.content.SharedPreferences;

import app.prefs.SharedPrefs;

import java.util.Set;

import runtime.Lazy;

public final class TrackEventFilterListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // The hash comparison is a cheap pre-check; equals still confirms the key.
        if (str != null && str.hashCode() == 1217675057 && str.equals("track_event_filter")) {
            CardManager.log("TrackUtil", "event filter changed.");
            // A missing preference gives an empty string, so the filter set ends up holding one
            // empty entry.
            String eventFilter = SharedPrefs.getStringOr("track_event_filter", "");
            CardManager.log("TrackUtil", "set new event filter: ".concat(eventFilter));
            // Spaces are removed before splitting on commas, so "a, b" yields the entries "a" and
            // "b".
            Set filters = kotlin.collections.z_2.s0(kotlin.text.q_2.S(kotlin.text.p_2.o(eventFilter, " ", "", false), new String[]{","}, 0, 6));
            Lazy holder = ActionTracker.eventFilterSet;
            ((Set) holder.getValue()).clear();
            ((Set) holder.getValue()).addAll(filters);
        }
    }
}
