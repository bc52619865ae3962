/*
 * Rebuilds TrackUtil's set of filtered events whenever the "track_event_filter" preference
 * changes, parsing it as a comma-separated list.
 */
package com.garsatia.server.common.utils;

import android.content.SharedPreferences;

import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.track.TrackUtil;

import java.util.Arrays;
import java.util.Set;

public final class TrackEventFilterListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // The hash comparison is a quick check before equals; other keys and a null key are
        // ignored.
        if (str != null && str.hashCode() == 1217675057 && str.equals("track_event_filter")) {
            LogUtils2.d("TrackUtil", "event filter changed.");
            String eventFilter = sharedPreferences.getString("track_event_filter", "");
            LogUtils2.d("TrackUtil", "set new event filter: ".concat(eventFilter));
            // Spaces are removed and the split limit of -1 keeps trailing empty parts, so "a,
            // b,a," becomes {"a","b",""}; the LinkedHashSet drops the repeat and keeps the order.
            Set<String> filters = new java.util.LinkedHashSet<>(Arrays.asList(eventFilter.replace(" ", "").split(",", -1)));
            Set<String> holder = TrackUtil.INSTANCE.getFilteredEvents();
            // The shared set is cleared and refilled in place, so anyone holding that same set
            // sees the new filter.
            holder.clear();
            holder.addAll(filters);
        }
    }
}
