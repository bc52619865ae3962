/*
 * Supplies the current list of widget providers, plus a BehaviorSubject of such lists that replays
 * its latest list to new subscribers.
 */
package com.oplus.ums.card.configuration;

import android.appwidget.AppWidgetProviderInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WidgetListProvider {
    @NotNull
    List<AppWidgetProviderInfo> getWidgetProviders();

    @NotNull
    io.reactivex.subjects.BehaviorSubject<List<AppWidgetProviderInfo>> getWidgetUpdateSubject();
}
