package garsatia.client

import android.content.pm.ProviderInfo
import android.net.Uri
import com.oplus.garsatia.ums.cardservice.provider.CardServiceServerProvider
import com.oplus.garsatia.ums.cardservice.provider.CardServiceServerProviderTest
import com.oplus.garsatia.ums.cardservice.provider.LauncherServerProvider
import com.oplus.garsatia.ums.cardservice.provider.observingCardClient
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataClientProto
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import org.koin.core.context.GlobalContext
import java.util.concurrent.ConcurrentHashMap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garsatia.server.content.servicecore.provider.ExternalProvider
import com.oplus.seedling.sdk.SeedlingSdk
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.PantaCardEngineType
import garsatia.app.seedling.SeedingEngineType
import garsatia.app.seedling.SeedlingConfiguration
import garsatia.decision.ServiceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import com.nearme.instant.xcard.CardClient
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import sdkinit.PantanalSdkInitCallback

/**
 * Started as the program starts (UmsApplication from the manifest as the host): a card host starts the card SDK
 * and asks it for cards.
 */
@RunWith(RobolectricTestRunner::class)
class GarsatiaClientTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val client = GarsatiaClient()
    private val started = object : PantanalSdkInitCallback {
        override fun onSuccess(engineType: PantaCardEngineType) {}
        override fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String) {}
        override fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int) {}
    }

    @get:Rule
    val upkFolder = TemporaryFolder()

    /** The assistant screen starts the SDK (the SDK's channel proxies are one per process, under the first host's entrance). */
    private fun startTheAssistantsClient() {
        val cfg = Configuration(Configuration.Builder().entrance(Entrance.ASSISTANT)
            .supportedCardCategory(listOf(CardCategory.APP, CardCategory.SEEDLING)))
        client.init(app, cfg, started)
    }

    @After
    fun tearDown() {
        SeedlingSdk.release()
        stopProgram()
    }

    @Test
    fun aHostMakesAnAppCardWhoseLoadFailsWithoutASmartEngine() {
        startTheAssistantsClient()
        assertNotNull(client.getContentManager(app))
        val card = client.createCard(app, CardViewInfo(Entrance.ASSISTANT, 7, 1, 2, CardCategory.APP, 2))
        assertEquals(CardCategory.APP, card?.getCardType())
        val errors = ArrayList<Int>()
        card!!.load(object : OnLoadCallback {
            override fun onSuccess(view: View?) {}
            override fun onError(code: Int, message: String?) { errors.add(code) }
        })
        assertEquals(listOf(-1), errors)
    }

    @Test
    fun aHostThatAsksForACardBeforeItStartsTheSdkGetsNone() {
        assertNull(client.createCard(app, CardViewInfo(Entrance.ASSISTANT, 7, 1, 2, CardCategory.APP, 2)))
    }

    @Test
    fun aSeedlingCardInNoSizeThatItsServiceSupportsIsNotMade() {
        startTheAssistantsClient()
        val info = CardViewInfo(Entrance.ASSISTANT, 7, 1, 2, CardCategory.SEEDLING, 4, listOf(4, 8),
            serviceId = "weather", serviceInfo = ServiceInfo("weather", supportCardSizes = listOf(1, 2)))
        assertNull(client.createCard(app, info))
        assertEquals(emptyList<Int>(), info.sizeList)
    }

    private fun texts(view: View?): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString()) else emptyList()

    /**
     * The system UI starts the SDK and asks it for a notification card of a service whose upk the UMS deployed: the SDK
     * loads the seedling plug-in, whose card manager gets the upk from the UMS's provider, checks and installs it, and
     * draws its page in the lite engine with the host's data.
     */
    @Test
    // A sandbox of its own: FileProvider keeps each authority's roots for the process, under the first test's data folder.
    @Config(instrumentedPackages = ["garsatia.client"])
    fun aHostsSeedlingCardOfAUpkThatTheUmsDeployedShowsItsData() {
        deployUpks(upkFolder, "9", "svc.weather")
        // The system UI is the one that asks the UMS's provider for the upk.
        shadowOf(Robolectric.buildContentProvider(ExternalProvider::class.java).create("com.oplus.garsatia.ums.statictis").get())
            .setCallingPackage("com.android.systemui")
        val host = GarsatiaClient()
        host.init(app, Configuration(Configuration.Builder().entrance(Entrance.NOTIFICATION)
            .supportedCardCategory(listOf(CardCategory.SEEDLING)).seedingConfiguration(SeedlingConfiguration(SeedingEngineType.Lite))), started)
        val card = host.createCard(app, CardViewInfo(Entrance.NOTIFICATION, 0, 1, Entrance.NOTIFICATION.host, CardCategory.SEEDLING, 9,
            serviceId = "svc.weather", serviceInfo = ServiceInfo("svc.weather", sizeToCardType = mapOf(9 to 7))).apply { cardUiData = """{"label":"40%"}""" })!!
        var shown: View? = null
        val errors = ArrayList<Int>()
        card.load(object : OnLoadCallback {
            override fun onSuccess(view: View?) { shown = view }
            override fun onError(code: Int, message: String?) { errors.add(code) }
        })
        card.onShow()
        val end = System.currentTimeMillis() + 10_000
        while (texts(shown) != listOf("40%") && errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(emptyList<Int>(), errors)
        assertEquals(listOf("40%"), texts(shown))
        card.release()
    }

    /** The system UI asks the SDK for a quick-app card: the quick-app card engine makes it and renders it from its uri. */
    @Test
    fun aHostsQuickAppCardLoadsInTheQuickAppCardEngine() {
        val host = GarsatiaClient()
        host.init(app, Configuration(Configuration.Builder().entrance(Entrance.NOTIFICATION)
            .supportedCardCategory(listOf(CardCategory.INSTANT))), started)
        val uri = "hap://card/com.example.train/card?shape=2"
        val card = host.createCard(app, CardViewInfo(Entrance.NOTIFICATION, 7, 1, Entrance.NOTIFICATION.host, CardCategory.INSTANT, 2,
            listOf(2), serviceId = "svc.train").apply { instantUri = uri })!!
        var shown: View? = null
        card.load(object : OnLoadCallback {
            override fun onSuccess(view: View?) { shown = view }
            override fun onError(code: Int, message: String?) {}
        })
        awaitTrue("the quick-app card's load") { shown != null }
        assertEquals(uri, (shown as CardClient.CardView).data)
        card.release()
    }

    /**
     * The launcher starts the SDK, which loads the group card plug-in; its group card shows the scenes that the UMS
     * decided for the launcher and asks the SDK's card creator for their services' cards, by the card configs that
     * the UMS keeps with each decided service: seedling cards, which load the upks that the UMS deployed in the
     * standard engine, with the data that the card's service sends through the card service.
     */
    @Test
    // A sandbox of its own, as the system UI's card's: the plug-in gets the upks through the UMS's FileProvider.
    @Config(instrumentedPackages = ["garsatia.client", "garsatia.appplugin"])
    fun aLaunchersGroupCardShowsTheCardsOfItsScenesServices() {
        // The launcher's channel server, which the card service's launcher client pulls, and the clock card's service,
        // which answers the card service's observation of its cards with their data through the card service's provider.
        Robolectric.buildContentProvider(LauncherServerProvider::class.java).create(ProviderInfo().apply { authority = Entrance.LAUNCHER.providerAuthority })
        val cardService = CardServiceServerProviderTest.CARD_SERVICE
        shadowOf(Robolectric.buildContentProvider(CardServiceServerProvider::class.java).create(cardService).get()).setCallingPackage(app.packageName)
        val answers = ConcurrentHashMap<String, (ByteArray) -> Unit>()
        observingCardClient(cardService, "svc.clock.Card", "clock", """{"label":"10:00"}""", answers)
        // A host starts the card configuration manager (the second call publishes the configs), which lets cards be established.
        awaitTrue("the card service's start") { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        repeat(2) { app.contentResolver.call(Uri.parse("content://${CardServiceServerProviderTest.CARD_CONFIGS}"), "initConfigurationManager", null, null) }
        onLaunchersGroupCard(upkFolder) {
            // The carousel's first scene, 11, is shown; scene 12's card is made when the carousel turns to it.
            awaitTrue("scene 11's cards") { loadedChildCards() == setOf("svc.clock", "svc.music") }
            // Each child card asks the card service for its data with the card config that its decision row carries.
            assertTrue(ShadowLog.getLogsForTag("Panta_SDP.BaseSeedling").any { it.msg.contains("cardConfigJson={") && it.msg.contains("svc.clock.Card") })
            awaitTrue("the clock card's data") {
                ShadowLog.getLogsForTag("Panta_SDP.BaseSeedling").any { it.msg.contains("svc.clock") && it.msg.endsWith("updateDataIfNeed origin data:{\"label\":\"10:00\"}") }
            }
            // The launcher lets the group card go: the card service ends its observations of the clock card's service (its
            // channel server drops them), and what that service sends after that reaches no seedling card.
            it.onHide(); it.onDestroy(); it.release()
            awaitTrue("the card service's unObserves") {
                answers.keys.all { id -> ShadowLog.getLogsForTag("Channel.ClientProxyImpl(svc.clock.Card)").any { l -> l.msg.startsWith("unObserve: observeStr=$id,") } }
            }
            answers.values.forEach { answer -> answer(UIDataClientProto.newBuilder().setName("clock").setData("""{"label":"11:00"}""").build().toByteArray()) }
            assertTrue(ShadowLog.getLogsForTag("Panta_SDP.BaseSeedling").none { l -> l.msg.contains("11:00") })
        }
    }
}
