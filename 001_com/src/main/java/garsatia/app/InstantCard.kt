package garsatia.app

import android.os.Bundle
import com.oplus.ums.card.common.proxy.CardIdUtils
import garsatia.app.instant.CardMessageCallback

/** A quick-app card as its host holds it: a card that the quick-app card engine renders and messages. */
interface InstantCard : Card {
    fun load(bundle: Bundle, userInfo: CardIdUtils?, callback: OnLoadCallback)

    fun supportLoadData(): Boolean

    fun onLoadData()

    fun notifyEngine(bundle: Bundle, garsatiaNotifyCallback: GarsatiaNotifyCallback?)

    fun setExtras(extras: Map<String, Any>)

    fun registerCardMessageCallback(businessItem: CardMessageCallback?)
}
