/*
 * Lookup contract for app widget provider info: by widget id, by component, or every provider of a
 * package for a user. It also checks a widget id against given info. Single lookups may return
 * null, and the package query takes a nullable package and user.
 */
package com.oplus.ums.card.configuration;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.UserHandle;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WidgetProviderQuery {

    boolean checkWidgetInfo(int widgetId, @NotNull AppWidgetProviderInfo info);

    @Nullable
    AppWidgetProviderInfo getProviderInfo(@Nullable ComponentName provider);

    @Nullable
    AppWidgetProviderInfo getWidgetInfo(int widgetId);

    @Nullable
    AppWidgetProviderInfo getWidgetInfoByComponent(@Nullable ComponentName component);

    @NotNull
    ArrayList<AppWidgetProviderInfo> getWidgetsForPackage(@Nullable String packageName, @Nullable UserHandle user);
}
