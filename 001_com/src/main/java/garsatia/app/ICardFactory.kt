/*
 * An internal factory contract: newCard receives every dependency as a parameter, and only
 * serviceDecision may be null; it may also return null instead of a Card.
 */
package garsatia.app

import android.content.Context
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.decision.IServiceDecision
import garsatia.internal.datachannel.ServiceManagerProxy

internal interface ICardFactory {
    /**
     * 生产card
     */
    fun newCard(
        context: Context,
        category: CardCategory,
        cardViewInfo: CardViewInfo,
        serviceManagerProxy: ServiceManagerProxy,
        configuration: Configuration,
        serviceDecision: IServiceDecision?,
        randomKey: String
    ): Card?
}
