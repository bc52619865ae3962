package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

import android.content.Context
import com.heytap.addon.app.OplusWhiteListManager
import com.oplus.garsatia.ums.cardservice.FreezeManagerThreadFactory
import com.oplus.garsatia.ums.cardservice.domain.CardStateNotifier
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import java.util.concurrent.Executors
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The card service's side of the system's app freezing, told of the shown cards by the card strategy: while a card
 * whose data its app sends of itself (one without active update) shows, its app is kept from being frozen through the
 * white list's stage protection; the protection ends when the package's last such card hides.
 */
class FreezeManager : CardStateNotifier, KoinComponent {
    /** Whether the system can freeze apps, read once from the device's features. */
    val systemSupportLazy: Lazy<Boolean> = lazy { FeatureOption.isAppFreezeSupported }

    private val executor = Executors.newSingleThreadExecutor(FreezeManagerThreadFactory())

    /** The shown cards of each protected package; touched on the executor's thread only. */
    private val shownCards = HashMap<String, MutableSet<String>>()

    /** A created card is not shown yet: nothing is protected until it resumes or shows. */
    override fun notifyState(packageName: String, serviceName: String, isShow: Boolean) =
        CardLogger.debugLazy(TAG) { "notifyState: $packageName, $serviceName, $isShow" }

    override fun updateState(packageName: String, serviceName: String, isDuplicate: Boolean, isFromBroadcast: Boolean) =
        setShown(packageName, serviceName, isDuplicate && isFromBroadcast)

    private fun setShown(packageName: String, serviceName: String, shown: Boolean) = executor.execute {
        CardLogger.debugLazy(TAG, DomainSwitchLambda(this, 1))
        if (!systemSupportLazy.value) return@execute
        val cards = shownCards.getOrPut(packageName) { HashSet() }
        val wasProtected = cards.isNotEmpty()
        if (shown) cards.add(serviceName) else cards.remove(serviceName)
        if (cards.isEmpty()) shownCards.remove(packageName)
        when {
            // the sentinel timeout: the protection has no time limit and ends when the package's last shown card hides
            !wasProtected && cards.isNotEmpty() -> OplusWhiteListManager(get<Context>()).addStageProtectInfo(packageName, Long.MAX_VALUE)
            wasProtected && cards.isEmpty() -> OplusWhiteListManager(get<Context>()).removeStageProtectInfo(packageName)
        }
    }

    private companion object {
        const val TAG = "FreezeManager"
    }
}
