package com.oplus.garsatia.ums.cardservice.provider

import android.content.pm.ProviderInfo
import android.net.Uri
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.provider.ChannelServerProvider
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataProto
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

/** A launcher's channel server, which the card service's launcher client pulls. */
class LauncherServerProvider : ChannelServerProvider() {
    override fun getAuthority() = CardServiceServerProviderTest.LAUNCHER
}

/**
 * UmsApplication starts the card service; a launcher observes a card through it, and the card's
 * service pulls the observation through CardServiceServerProvider's authority and answers it.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the card configuration manager that this test starts keeps its coroutines for the process.
@Config(instrumentedPackages = ["com.oplus.garsatia.ums.cardservice.provider"])
class CardServiceServerProviderTest {

    @After
    fun tearDown() {
        ServerChannel.destroyServer()
        ShadowBinder.reset()
        stopProgram()
    }

    @Test
    fun launcherGetsTheDataThatTheCardsServiceSendsThroughTheProvider() {
        val app = RuntimeEnvironment.getApplication()
        awaitTrue("the card service's start") { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        // a host starts the card configuration manager (the second call publishes the configs), which lets cards be established
        repeat(2) { app.contentResolver.call(Uri.parse("content://$CARD_CONFIGS"), "initConfigurationManager", null, null) }
        awaitTrue("the card configs") { GlobalContext.get().get<CardServiceImpl>().validSubject.value == true }
        // the card's service calls from its own package
        val cardService = shadowOf(Robolectric.buildContentProvider(CardServiceServerProvider::class.java).create(CARD_SERVICE).get())
        cardService.setCallingPackage(app.packageName)
        Robolectric.buildContentProvider(LauncherServerProvider::class.java)
            .create(ProviderInfo().apply { authority = LAUNCHER })
        val observed = observingCardClient(CARD_SERVICE, COMPONENT, "weather", "21°")
        val launcher = ServerChannel.createBusinessServer(LAUNCHER)
            .createClientProxy("card_service_launcher", ClientConfig(app.packageName, LAUNCHER, "card_service_launcher", 0))
        val received = LinkedBlockingQueue<ByteArray>()
        val config = """{"decision_card_config":"{\"type\":3,\"packageName\":\"${app.packageName}\",\"componentName\":\"$COMPONENT\"}"}"""

        launcher.observe("card:3&7&1", config.toByteArray(), { received.add(it) })
        awaitTrue("the card's observe") { observed.isNotEmpty() }

        assertEquals("card:3&7&1", observed.poll())
        // the data of a card that is not shown waits in the cache (its package's version recorded beside it)
        // until the launcher shows the card
        awaitTrue("the cached data") { app.getSharedPreferences("card_version", 0).contains(app.packageName) }
        assertTrue(received.isEmpty())
        launcher.request(CardActionProto.newBuilder().setAction(2).setCardId(7).setCardType(3).setHostId(1)
            .putAllParam(mapOf("life_circle" to "resume")).build().toByteArray())
        awaitTrue("the card's UI data") { received.isNotEmpty() }
        val shown = UIDataProto.parseFrom(received.poll())
        assertEquals("weather", shown.name)
        assertEquals("21°", shown.data.toStringUtf8())

        // a package that is neither a card's nor a card creator's gets nothing through the provider
        ShadowBinder.setCallingPid(4321)
        cardService.setCallingPackage("com.example.stranger")
        assertNull(app.contentResolver.call(Uri.parse("content://$CARD_SERVICE"), "pullCommand", COMPONENT, null))
    }


    companion object {
        const val LAUNCHER = "com.oplus.card.server.launcher.provider"
        const val CARD_SERVICE = "com.oplus.pantanal.ums.cardservice.provider.CardServiceServerProvider"
        const val CARD_CONFIGS = "com.oplus.garsatia.ums.card.configuration.provider"
        const val COMPONENT = "com.oplus.ums.card.WeatherCardProvider"
    }
}
