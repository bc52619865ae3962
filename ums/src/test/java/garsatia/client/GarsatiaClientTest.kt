package garsatia.client

import android.view.View
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.PantaCardEngineType
import garsatia.decision.ServiceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdkinit.PantanalSdkInitCallback

/**
 * Started as the program starts (UmsApplication from the manifest as the host): a card host starts the card SDK
 * and asks it for cards.
 */
@RunWith(RobolectricTestRunner::class)
class GarsatiaClientTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val client = GarsatiaClient()

    @Before
    fun setUp() {
        val cfg = Configuration(Configuration.Builder().entrance(Entrance.ASSISTANT)
            .supportedCardCategory(listOf(CardCategory.APP, CardCategory.SEEDLING)))
        client.init(app, cfg, object : PantanalSdkInitCallback {
            override fun onSuccess(engineType: PantaCardEngineType) {}
            override fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String) {}
            override fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int) {}
        })
    }

    @After
    fun tearDown() = stopProgram()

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
}
