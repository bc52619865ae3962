package garsatia.app.groupcard

import android.content.Context
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo

/** The host's card factory that the group card creates its child cards with. */
interface ICardCreator {
    fun createCard(context: Context, cardViewInfo: CardViewInfo): Card?

    /** While set, the host stops the loading of cards that are still loading. */
    fun notifyInterruptLoadingCard(interrupt: Boolean)
}
