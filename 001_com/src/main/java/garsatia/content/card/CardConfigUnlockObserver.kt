package garsatia.content.card

import com.oplus.utrace.utils.UserUnlockManager
import util.CardKeyUtil

/** Asks for the card configs that [proxy] could not ask for while the user was still locked. */
class CardConfigUnlockObserver(private val proxy: CardConfigProxy) : UserUnlockManager.UnlockObserver {
    override fun onUserUnlocked() {
        proxy.getAndObserveData(CardKeyUtil.buildCardKey("user_unlocked", "NA", CardKeyUtil.getCardKeySeed()))
    }
}
