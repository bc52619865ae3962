package garsatia.client

import android.content.Context
import com.oplus.seedling.sdk.SeedlingSdk
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo
import garsatia.app.groupcard.ICardCreator

/** The card SDK's card creation as the group card plug-in reaches it. */
class CardCreator(private val client: GarsatiaClient) : ICardCreator {
    override fun createCard(context: Context, cardViewInfo: CardViewInfo): Card? =
        client.createCard(context, cardViewInfo)

    override fun notifyInterruptLoadingCard(interrupt: Boolean) {
        SeedlingSdk.interruptCreatingCard = interrupt
    }
}
