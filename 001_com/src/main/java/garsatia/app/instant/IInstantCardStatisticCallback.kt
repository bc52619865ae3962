/*
 * Receives click and statistics events from instant cards, keyed by card id; every parameter may
 * be null.
 */
package garsatia.app.instant

import androidx.annotation.Keep

@Keep
interface IInstantCardStatisticCallback {
    fun onClickEvent(cardId: String?, rawClickContent: String?, clickEvent: String?)

    fun onStatisticsEvent(
        cardId: String?,
        rawContent: String?,
        staticParam: Map<String?, String?>?,
        event: String?
    )
}
