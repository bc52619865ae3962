package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import android.app.Application
import card.manager.CardAction2
import com.heytap.addon.app.OplusWhiteListManager
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import com.oplus.garsatia.ums.cardservice.domain.CardUiProvider
import com.oplus.garsatia.ums.cardservice.domain.card.Card
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.ums.UmsApplication
import com.oplus.ums.stopProgram
import garsatia.decision.DecisionCardConfig
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** A host's actions on a card reach the card's UI provider as the card strategy decides. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardActionStrategyTest {

    /** The card's UI provider: records each update request as (code, refetch). */
    private class Provider : CardUiProvider {
        val requests = ArrayList<Pair<Int, Boolean>>()
        override fun loadUi(cardIdentify: CardIdentify, cardData: ByteArray?): PublishSubject<UIData> = PublishSubject.create()
        override fun clearUi(cardIdentify: CardIdentify) {}
        override fun updateUi(cardIdentify: CardIdentify, code: Int, event: MutableMap<String, String>?, fromReenter: Boolean, fromBroadcast: Boolean) {
            requests.add(code to fromReenter)
        }
    }

    private fun card(index: Int, provider: Provider): Card {
        val config = DecisionCardConfig(type = 7, packageName = "com.example.weather", category = 1, serviceId = "weather")
        val identify = CardIdentify(index, 7, 0)
        return Card(identify, provider, CardActionStrategy(CardCreator(7, config)), config, null)
    }

    @Test
    fun aResumeRefetchesOnceWithinTheIntervalAndAPauseFollowsOnlyAResume() {
        val provider = Provider()
        val card = card(1, provider)

        card.runAction(CardAction2.resume())
        card.runAction(CardAction2.resume())
        card.runAction(CardAction2.pause())
        card.runAction(CardAction2.pause())

        // the second resume falls within the card's update interval and is dropped; the pause after
        // it carries that resume's flag; a pause with no resume before it is dropped
        assertEquals(listOf(14 to true, 15 to false), provider.requests)
    }

    @Test
    fun aCreateRefetchesOnlyWhenForced() {
        val provider = Provider()
        val card = card(2, provider)

        card.runAction(CardAction2.create())
        card.runAction(CardAction2.build("create", "weather", 0, 2, 0, "", "", "force_update"))
        card.runAction(CardAction2.subscribe())

        assertEquals(listOf(12 to false, 14 to true, 12 to false), provider.requests)
    }

    @Test
    // A sandbox of its own, so that FeatureOption and GlobalStrategy, which keep the first feature answer and card
    // manager for the process, start fresh; the program starts only once the feature is declared.
    @Config(application = UmsApplication::class,
        instrumentedPackages = ["com.oplus.garsatia.ums.cardservice.valueobject.strategy", "com.oplus.ums.card.common.variable"])
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun theStartedProgramKeepsTheAppOfAShownCardFromBeingFrozenUntilItPauses() {
        OplusFeatureConfigManager.DECLARED.add("oplus.software.pms_app_frozen")
        val whiteList = OplusWhiteListManager(RuntimeEnvironment.getApplication())
        try {
            val end = System.currentTimeMillis() + 10_000
            while (GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() != true && System.currentTimeMillis() < end) Thread.sleep(20)
            // a category-2 card whose app sends its data itself (no active update), made by the card service
            val config = DecisionCardConfig(type = 8, packageName = "com.example.news", category = 2, serviceId = "news")
            val registry = GlobalContext.get().get<CardRegistry>()
            val card = registry.createCard(config, CardIdentify(3, 8, 0), null)
            fun protectedApps(whenEmpty: Boolean): List<String> {
                val until = System.currentTimeMillis() + 5_000
                var apps = whiteList.getStageProtectListFromPkg("com.example.news", 0)
                while (apps.isEmpty() == whenEmpty && System.currentTimeMillis() < until) {
                    Thread.sleep(20)
                    apps = whiteList.getStageProtectListFromPkg("com.example.news", 0)
                }
                return apps
            }

            // a created card of the same app that never shows keeps nothing protected
            registry.createCard(config, CardIdentify(4, 8, 0), null).runAction(CardAction2.create())
            card.runAction(CardAction2.resume())
            assertEquals(listOf("com.example.news"), protectedApps(whenEmpty = true))
            card.runAction(CardAction2.pause())
            assertEquals(emptyList<String>(), protectedApps(whenEmpty = false))
        } finally {
            OplusFeatureConfigManager.DECLARED.clear()
            whiteList.removeStageProtectInfo("com.example.news")
            stopProgram()
        }
    }
}
