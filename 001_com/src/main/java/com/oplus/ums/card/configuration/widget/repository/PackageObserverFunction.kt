/*
 * Function chosen by kind. Kind 0 logs the given Throwable's message and returns Unit. Any other
 * kind returns the SuggestEventEntity's category, or an empty string when the category is null.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.common.log.CardLogger

import calendar.SuggestEventEntity

class PackageObserverFunction(
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(arg0: Any?): Any = when (kind) {
        0 -> {
            val throwable: Throwable = arg0 as Throwable
            CardLogger.error("AppWidgetProviderInfoRepository", "getPackageAccessStateChangeObservable: e = " + throwable.message)
            Unit
        }
        else -> {
            val event: SuggestEventEntity = arg0 as SuggestEventEntity
            event.category ?: ""
        }
    }
}
