package com.oplus.garsatia.ums.headset.datachannel

import android.content.Intent
import android.net.Uri
import card.manager.CardUiData
import com.oplus.channel.server.ServerChannel
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.provider.CardServiceServerProvider
import com.oplus.garsatia.ums.cardservice.provider.observingCardClient
import com.oplus.garsatia.ums.headset.HeadsetService
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import seedling.CardViewModel

/**
 * UmsApplication starts the card service; the headset service, started by its action, opens the headset's channel
 * server, and the card service its client of it. A headset card that the seedling plug-in binds is observed through
 * HeadsetCardServerProvider's authority, and its service's data reaches the card once it shows.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the card SDK keeps one channel manager a process, for the first host's entrance.
@Config(instrumentedPackages = ["com.oplus.garsatia.ums.headset.datachannel"])
class HeadsetCardServerProviderTest {

    @After
    fun tearDown() {
        ServerChannel.destroyServer()
        stopProgram()
    }

    @Test
    fun aHeadsetCardGetsItsServicesDataThroughTheHeadsetServerProvider() {
        val app = RuntimeEnvironment.getApplication()
        awaitTrue("the card service's start") { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        // the second call publishes the card configs, which lets cards be established
        repeat(2) { app.contentResolver.call(Uri.parse("content://$CARD_CONFIGS"), "initConfigurationManager", null, null) }
        awaitTrue("the card configs") { GlobalContext.get().get<CardServiceImpl>().validSubject.value == true }
        shadowOf(Robolectric.buildContentProvider(CardServiceServerProvider::class.java).create(CARD_SERVICE).get())
            .setCallingPackage(app.packageName)
        val observed = observingCardClient(CARD_SERVICE, COMPONENT, "train", "8:05")
        Robolectric.buildService(HeadsetService::class.java, Intent("com.oplus.ums.BIND_HEADSET_SERVICE").setPackage(app.packageName)).create()
        app.contentResolver.call(Uri.parse("content://$CLIENT_PROVIDER"), "initEntranceChannel", HEADSET, null)
        val received = LinkedBlockingQueue<CardUiData>()
        val card = CardViewModel()
        card.exposeUiDataLiveData().observeForever { received.add(it) }
        val config = """{"type":3,"packageName":"${app.packageName}","componentName":"$COMPONENT"}"""

        card.bindCard(CardInfo(128, 3, 7, 50, 2, "svc.train", 1, cardConfig = config))
        awaitTrue("the card's observe") { observed.isNotEmpty() }
        assertEquals("card:3&7&50", observed.poll())
        card.resumeCard()
        awaitTrue("the card's UI data") { received.isNotEmpty() }

        val shown = received.poll()!!
        assertEquals("8:05" to "train", String(shown.bytes) to shown.title)
    }


    private companion object {
        const val HEADSET = "com.oplus.card.server.headset.provider"
        const val CARD_SERVICE = "com.oplus.pantanal.ums.cardservice.provider.CardServiceServerProvider"
        const val CLIENT_PROVIDER = "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider"
        const val CARD_CONFIGS = "com.oplus.garsatia.ums.card.configuration.provider"
        const val COMPONENT = "com.oplus.ums.card.TrainCardProvider"
    }
}
