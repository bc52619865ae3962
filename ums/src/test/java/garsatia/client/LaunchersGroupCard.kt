package garsatia.client

import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import app.groupcard.permission.GroupCardPermissionManager
import app.pkg.PackageInfo2
import cloud.CloudEntityManager
import com.garsatia.server.content.servicecore.provider.ExternalProvider
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.content.servicedeploy.ServiceDeployManager
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.oplus.ums.common.utils.JsonUtils2
import common.VersionRecorder
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.PantaCardEngineType
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.CardGroupInitManager
import garsatia.appplugin.groupcard.PluginGroupCardManager
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdkinit.PantanalSdkInitCallback
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The UMS deploys the app's upks of [serviceIds], in card sizes [support]: each page shows its "label" in a ring. */
internal fun deployUpks(folder: TemporaryFolder, support: String, vararg serviceIds: String) {
    val app = RuntimeEnvironment.getApplication()
    val upks = serviceIds.map { id ->
        folder.newFile("$id.upk").also { upk ->
            ZipOutputStream(upk.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("config.json"))
                zip.write("""{"id":"$id","versionCode":3,"platform-version":"0","runtimeFile":"main.json","category":"general"}""".toByteArray())
                zip.putNextEntry(ZipEntry("main.json"))
                zip.write("""{"category":"general","template":{"type":"div","attrs":{"id":"root"},"children":[
                    {"type":"widget","attrs":{"id":"ring","min":"0","max":"100"},"children":[{"type":"text","attrs":{"id":"label"}}]}]}}""".toByteArray())
                zip.putNextEntry(ZipEntry("assets/card-config.json"))
                zip.write("""{"host":{"packageName":"${app.packageName}"},"card":{"support":"$support","category":1}}""".toByteArray())
            }
        }.path
    }
    File(DeployPaths.storePath).mkdirs()
    ServiceDeployManager.resolve(PackageInfo2(app.packageName, upks, 1L), true)
}

/** The services whose cards the group card's child cards loaded, as each child card logs its load. */
internal fun loadedChildCards(): Set<String> =
    ShadowLog.getLogs().mapNotNull { Regex("\\[(svc\\.\\w+)&.*load success").find(it.tag + it.msg)?.groupValues?.get(1) }.toSet()

private object NoGroupCardCallback : IGroupCardCallback {
    override fun onLoadStart() {}
    override fun onLoadFinished(success: Boolean) {}
    override fun onDisplayStateChanged(state: GroupCardDisplayState) {}
    override fun onGroupCardModeChanged(supportMultiScene: Boolean) {}
    override fun onRequestBlur(view: View, enable: Boolean, options: Map<String, Any?>): Boolean = false
    override fun onTargetViewChanged(view: View, cornerRadii: FloatArray, event: MotionEvent) {}
    override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? = null
}

/**
 * The launcher on what the UMS serves (UmsApplication from the manifest as the host): the UMS deploys the app's upks of
 * svc.clock and svc.music and decides scene 11 with their seedling cards (as seedling services, with card configs in
 * the form that buildCardConfigJson writes) and scene 12 with svc.weather's; the launcher starts the SDK, which loads
 * the group card plug-in, and the device grants the group card's permissions when [granted]. [use] gets the group card
 * that the launcher made with [callback], created and shown; then the group card goes and what the launcher changed
 * is put back (the test stops the SDK and the program).
 */
internal fun onLaunchersGroupCard(
    upkFolder: TemporaryFolder, granted: Boolean = true, callback: IGroupCardCallback = NoGroupCardCallback, use: (IGroupCard) -> Unit,
) {
    val app = RuntimeEnvironment.getApplication()
    deployUpks(upkFolder, "1", "svc.clock", "svc.music")
    // The launcher is the one that asks the UMS's provider for the upks.
    shadowOf(Robolectric.buildContentProvider(ExternalProvider::class.java).create("com.oplus.garsatia.ums.statictis").get())
        .setCallingPackage("com.android.launcher")
    // The enhanced services' secure settings, which the plug-in reads again when it registers
    if (granted) {
        listOf("key_com_oplus_garsatia_ums", "metis_strengthen_service_toggle", "key_com_coloros_sceneservice", "key_com_oplus_deepthinker")
            .forEach { Settings.Secure.putInt(app.contentResolver, it, 1) }
    }
    fun cardConfigs(serviceId: String) = JsonUtils2.toJson((1..4).map { size ->
        mapOf("size" to size, "type" to 2, "full_card_info" to CardConfig(cardLevel = size, packageName = app.packageName,
            componentName = "$serviceId.Card", cardCategory = 100, cardType = 2, serviceId = serviceId).toJsonString())
    })
    CloudEntityManager.init()
    CloudEntityManager.resultDao.insertAll(listOf("svc.clock", "svc.music").map {
        ResultEntity(it, cardType = 100, supportSize = "1,2,3,4", supportEntry = 2, cardConfig = cardConfigs(it))
    })
    CloudEntityManager.sceneResultDao.insertAll(listOf(11L to "svc.clock", 11L to "svc.music", 12L to "svc.weather").map { (scene, id) ->
        SceneResultEntity(scene, 2, 0L, 0L, 1, 0, 0.5f, 1, serviceId = id, cardType = 100, supportSize = "1,2,3,4", supportEntry = 2,
            cardConfig = cardConfigs(id))
    })
    DecisionStoreHelper.notifyIntentResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
    DecisionStoreHelper.notifySceneResult(DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION)
    val versionName = VersionRecorder.entranceVersionName
    val versionCode = VersionRecorder.entranceVersionCode
    try {
        GarsatiaClient().init(app, Configuration(Configuration.Builder().entrance(Entrance.LAUNCHER)
            .supportedCardCategory(listOf(CardCategory.SEEDLING))), object : PantanalSdkInitCallback {
            override fun onSuccess(engineType: PantaCardEngineType) {}
            override fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String) {}
            override fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int) {}
        })
        // and the advice host's statuses, which the plug-in keeps saved while no advice host answers (whatever a
        // sandbox's earlier test saved)
        GroupCardPermissionManager.getInstance().run {
            if (granted) listOf(getPrivacyStatus(), getPermissionGuideStatus(), getAdviceSwitchStatus(), getGuiderConfigStatus(),
                getMetisEnhanceStatus(), getSceneServiceEnhanceStatus(), getDeepThinkerEnhanceStatus(),
                getUmsEnhanceStatus()).forEach { it.updateStatus(true) }
            else getPrivacyStatus().updateStatus(false)
        }
        val groupCard = PluginGroupCardManager.createGroupCard(app,
            GroupCardInfo(CardViewInfo(Entrance.LAUNCHER, -1, 1, Entrance.LAUNCHER.host, CardCategory.GROUP_CARD, 4), callback), null)
        groupCard.onCreate()
        groupCard.onShow()
        use(groupCard)
    } finally {
        PluginGroupCardManager.destroy(app)
        CardGroupInitManager.exchangeVersion(versionName.orEmpty(), versionCode.toString())
        CardGroupInitManager.entranceSdkVersionName = versionName
        CloudEntityManager.resultDao.clear()
        CloudEntityManager.sceneResultDao.clear()
    }
}
