/*
 * Pairs a widget type code with an AppWidgetProviderInfo and gives the pair value semantics, so
 * sets and maps key it by type and provider component.
 */
package com.oplus.ums.card.configuration.widget.data

import android.appwidget.AppWidgetProviderInfo

class OperationWidgetProviderConfigInfo(
    type: Int,
    appWidgetProviderInfo: AppWidgetProviderInfo
) {
    val type: Int

    val providerInfo: AppWidgetProviderInfo

    init {
        this.type = type
        this.providerInfo = appWidgetProviderInfo
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OperationWidgetProviderConfigInfo) {
            return false
        }
        // Only the provider component of the info is compared, so its other fields never affect
        // equality; hashCode mixes the same two values.
        return type == other.type &&
                providerInfo.provider == other.providerInfo.provider
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + providerInfo.provider.hashCode()
        return result
    }

    override fun toString(): String {
        return "OperationWidgetProviderConfigInfo(type=" + type + ", appWidgetProviderInfo=" + providerInfo + ")"
    }
}
