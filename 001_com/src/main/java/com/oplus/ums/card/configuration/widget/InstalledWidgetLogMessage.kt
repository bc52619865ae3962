/*
 * Lazy message giving provider and receiver counts, plus how many provider class names are absent
 * from the receivers: {A,B,C} minus {A} gives 2.
 */
package com.oplus.ums.card.configuration.widget

import android.appwidget.AppWidgetProviderInfo

class InstalledWidgetLogMessage(
    private val providerList: List<AppWidgetProviderInfo>,
    private val receivers: Set<String>,
    private val extra: Set<String>,
) : () -> Any {
    override fun invoke(): Any {
        return "getInstalledAppWidgetInfoForUser(${providerList.size}/${receivers.size}):has extra widget:${
            (extra - receivers).size
        }"
    }
}
