package garsatia.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garsatia.server.content.upkmanage.entity.UpkEntity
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
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkinit.PantanalSdkInitCallback
import upk.dao.UpkDaoProxy
import java.io.File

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

    @Before
    fun setUp() {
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
    fun aSeedlingCardInNoSizeThatItsServiceSupportsIsNotMade() {
        val info = CardViewInfo(Entrance.ASSISTANT, 7, 1, 2, CardCategory.SEEDLING, 4, listOf(4, 8),
            serviceId = "weather", serviceInfo = ServiceInfo("weather", supportCardSizes = listOf(1, 2)))
        assertNull(client.createCard(app, info))
        assertEquals(emptyList<Int>(), info.sizeList)
    }

    private fun texts(view: View?): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString()) else emptyList()

    /**
     * The system UI starts the SDK and asks it for a notification card of a service whose upk is installed: the SDK
     * loads the seedling plug-in, whose card manager draws the upk's page in the lite engine with the host's data.
     */
    @Test
    fun aHostsSeedlingCardOfAnInstalledUpkShowsItsData() {
        val dir = upkFolder.newFolder()
        File(dir, "config.json").writeText("""{"runtimeFile":"main.json","category":"general"}""")
        File(dir, "main.json").writeText("""{"category":"general","template":{"type":"div","attrs":{"id":"root"},"children":[
            {"type":"widget","attrs":{"id":"ring","min":"0","max":"100"},"children":[{"type":"text","attrs":{"id":"label"}}]}]}}""")
        Thread {
            UpkDaoProxy().insert(UpkEntity().apply {
                serviceId = "2001"; versionCode = 3; hostPackageName = "com.test.biz"; filesDirectoryPath = dir.path
            })
        }.apply { start(); join() }
        val host = GarsatiaClient()
        host.init(app, Configuration(Configuration.Builder().entrance(Entrance.NOTIFICATION)
            .supportedCardCategory(listOf(CardCategory.SEEDLING)).seedingConfiguration(SeedlingConfiguration(SeedingEngineType.Lite))), started)
        val card = host.createCard(app, CardViewInfo(Entrance.NOTIFICATION, 0, 1, Entrance.NOTIFICATION.host, CardCategory.SEEDLING, 9,
            serviceId = "2001", serviceInfo = ServiceInfo("2001", sizeToCardType = mapOf(9 to 7))).apply { cardUiData = """{"label":"40%"}""" })!!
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
}
