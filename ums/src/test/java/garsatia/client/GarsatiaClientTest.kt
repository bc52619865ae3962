package garsatia.client

import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import app.groupcard.permission.GroupCardPermissionManager
import cloud.CloudEntityManager
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.oplus.ums.common.utils.JsonUtils2
import common.VersionRecorder
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.appplugin.groupcard.CardGroupInitManager
import garsatia.appplugin.groupcard.PluginGroupCardManager
import org.robolectric.shadows.ShadowLog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.pkg.PackageInfo2
import com.garsatia.server.content.servicecore.provider.ExternalProvider
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.content.servicedeploy.ServiceDeployManager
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdkinit.PantanalSdkInitCallback
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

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
     * The system UI starts the SDK and asks it for a notification card of a service whose upk the UMS deployed: the SDK
     * loads the seedling plug-in, whose card manager gets the upk from the UMS's provider, checks and installs it, and
     * draws its page in the lite engine with the host's data.
     */
    @Test
    // A sandbox of its own: FileProvider keeps each authority's roots for the process, under the first test's data folder.
    @Config(instrumentedPackages = ["garsatia.client"])
    fun aHostsSeedlingCardOfAUpkThatTheUmsDeployedShowsItsData() {
        val upk = upkFolder.newFile("weather.upk")
        ZipOutputStream(upk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("config.json"))
            zip.write("""{"id":"svc.weather","versionCode":3,"platform-version":"0","runtimeFile":"main.json","category":"general"}""".toByteArray())
            zip.putNextEntry(ZipEntry("main.json"))
            zip.write("""{"category":"general","template":{"type":"div","attrs":{"id":"root"},"children":[
                {"type":"widget","attrs":{"id":"ring","min":"0","max":"100"},"children":[{"type":"text","attrs":{"id":"label"}}]}]}}""".toByteArray())
            zip.putNextEntry(ZipEntry("assets/card-config.json"))
            zip.write("""{"host":{"packageName":"${app.packageName}"},"card":{"support":"9","category":1}}""".toByteArray())
        }
        File(DeployPaths.storePath).mkdirs()
        ServiceDeployManager.resolve(PackageInfo2(app.packageName, listOf(upk.path), 1L), true)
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

    /**
     * The launcher starts the SDK, which loads the group card plug-in; its group card shows the scenes that the UMS
     * decided for the launcher and asks the SDK's card creator for their services' cards, by the card configs that
     * the UMS keeps with each decided service.
     */
    @Test
    fun aLaunchersGroupCardAsksTheSdkForTheCardsOfItsScenesServices() {
        // The device grants the group card's permissions (as PluginGroupCardManagerTest's launcher): the enhanced services'
        // secure settings
        listOf("key_com_oplus_garsatia_ums", "metis_strengthen_service_toggle", "key_com_coloros_sceneservice", "key_com_oplus_deepthinker")
            .forEach { Settings.Secure.putInt(app.contentResolver, it, 1) }
        fun cardConfigs(serviceId: String) = JsonUtils2.toJson((1..4).map { size ->
            mapOf("size" to size, "type" to serviceId, "full_card_info" to CardConfig(cardLevel = size, packageName = app.packageName,
                componentName = "$serviceId.Card", cardType = 2, serviceId = serviceId).toJsonString())
        })
        CloudEntityManager.init()
        CloudEntityManager.resultDao.insertAll(listOf("svc.clock", "svc.music").map {
            ResultEntity(it, supportSize = "1,2,3,4", supportEntry = 2, cardConfig = cardConfigs(it))
        })
        CloudEntityManager.sceneResultDao.insertAll(listOf(11L to "svc.clock", 11L to "svc.music", 12L to "svc.weather").map { (scene, id) ->
            SceneResultEntity(scene, 2, 0L, 0L, 1, 0, 0.5f, 1, serviceId = id, supportSize = "1,2,3,4", supportEntry = 2, cardConfig = cardConfigs(id))
        })
        DecisionStoreHelper.notifyIntentResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
        DecisionStoreHelper.notifySceneResult(DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION)
        val callback = object : IGroupCardCallback {
            override fun onLoadStart() {}
            override fun onLoadFinished(success: Boolean) {}
            override fun onDisplayStateChanged(state: GroupCardDisplayState) {}
            override fun onGroupCardModeChanged(supportMultiScene: Boolean) {}
            override fun onRequestBlur(view: View, enable: Boolean, options: Map<String, Any?>): Boolean = false
            override fun onTargetViewChanged(view: View, cornerRadii: FloatArray, event: MotionEvent) {}
            override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? = null
        }
        val versionName = VersionRecorder.entranceVersionName
        val versionCode = VersionRecorder.entranceVersionCode
        try {
            GarsatiaClient().init(app, Configuration(Configuration.Builder().entrance(Entrance.LAUNCHER)
                .supportedCardCategory(listOf(CardCategory.SEEDLING))), started)
            // and the advice host's statuses, which the plug-in keeps saved while no advice host answers
            GroupCardPermissionManager.getInstance().run {
                listOf(getSceneManager(), getPrivacyManager(), getLocationManager(), getAccessibilityManager(), getNotificationManager(),
                    getCameraManager(), getMicrophoneManager(), getOverlayManager())
            }.forEach { it.updateStatus(true) }
            val groupCard = PluginGroupCardManager.createGroupCard(app,
                GroupCardInfo(CardViewInfo(Entrance.LAUNCHER, -1, 1, Entrance.LAUNCHER.host, CardCategory.GROUP_CARD, 4), callback), null)
            groupCard.onCreate()
            groupCard.onShow()
            val asked = { ShadowLog.getLogs().mapNotNull { Regex("createCard, serviceId = (svc\\.\\w+)").find(it.msg)?.groupValues?.get(1) }.toSet() }
            val end = System.currentTimeMillis() + 10_000
            while (asked() != setOf("svc.clock", "svc.music") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            PluginGroupCardManager.destroy(app)
            // The carousel's first scene, 11, is shown; scene 12's card is made when the carousel turns to it.
            assertEquals(setOf("svc.clock", "svc.music"), asked())
        } finally {
            CardGroupInitManager.exchangeVersion(versionName.orEmpty(), versionCode.toString())
            CardGroupInitManager.entranceSdkVersionName = versionName
            CloudEntityManager.resultDao.clear()
            CloudEntityManager.sceneResultDao.clear()
        }
    }
}
