package garsatia.appplugin.groupcard

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.permission.GroupCardPermissionManager
import garsatia.app.Card
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.content.ContentManager
import garsatia.decision.DecisionCardConfig
import garsatia.decision.DecisionObserver
import garsatia.decision.IServiceDecision
import garsatia.decision.PantaSceneInfo
import garsatia.decision.PantaSceneListObserver
import garsatia.decision.ServiceInfo
import garsatia.decision.StatisticsBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The launcher's part, as a stand-in host: it loads the plug-in with its proxies and asks it for a group card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginGroupCardManagerTest {
    private val observers = LinkedBlockingQueue<Any>()
    private val asked = LinkedBlockingQueue<CardViewInfo>()
    private val loaded = LinkedBlockingQueue<Boolean>()
    private val blurred = LinkedBlockingQueue<View>()
    private val readyAsked = LinkedBlockingQueue<String>()
    // What the launcher answers the plug-in's "onGroupCardReady" and the card it makes; null, none.
    private var readyAnswer: Any? = null
    private var hostCard: Card? = null

    // The host's decision service: it records what the plug-in registers and answers empty otherwise.
    private val decision = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IServiceDecision::class.java)) { proxy, m, args ->
        if (m.name.startsWith("register")) {
            args.firstOrNull { it is DecisionObserver || it is PantaSceneListObserver }?.let(observers::add)
        }
        when {
            m.name == "hashCode" -> System.identityHashCode(proxy)
            m.name == "equals" -> proxy === args[0]
            m.name == "toString" -> "host decision"
            List::class.java.isAssignableFrom(m.returnType) -> mutableListOf<Any>()
            m.returnType == Boolean::class.javaPrimitiveType -> false
            m.returnType == Long::class.javaPrimitiveType -> 0L
            else -> null
        }
    } as IServiceDecision

    private val decisionProxy = object : IServiceDecisionProxy {
        override val serviceDecision: IServiceDecision = decision
        override fun sendStatistics(statisticsBean: StatisticsBean) {}
        override fun sendStatisticsList(statisticsBeanList: List<StatisticsBean>) {}
    }
    private val contentProxy = object : IContentManagerProxy {
        override fun getContentManager(): ContentManager? = null
    }
    private val creator = object : ICardCreator {
        override fun createCard(context: android.content.Context, cardViewInfo: CardViewInfo): Card? {
            asked.add(cardViewInfo)
            return hostCard
        }
        override fun notifyInterruptLoadingCard(interrupt: Boolean) {}
    }
    // The launcher's card of a decided service, which loads at once.
    private val cardThatLoads = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Card::class.java)) { proxy, m, args ->
        if (m.name == "load") (args.last() as OnLoadCallback).onSuccess(View(RuntimeEnvironment.getApplication()))
        when {
            m.name == "hashCode" -> System.identityHashCode(proxy)
            m.name == "equals" -> proxy === args[0]
            m.returnType == Boolean::class.javaPrimitiveType -> false
            m.returnType == CardCategory::class.java -> CardCategory.SEEDLING
            else -> null
        }
    } as Card
    private val callback = object : IGroupCardCallback {
        override fun onLoadStart() {}
        override fun onLoadFinished(success: Boolean) {
            loaded.add(success)
        }
        override fun onDisplayStateChanged(state: GroupCardDisplayState) {}
        override fun onGroupCardModeChanged(supportMultiScene: Boolean) {}
        override fun onRequestBlur(view: View, enable: Boolean, options: Map<String, Any?>): Boolean {
            if (enable) blurred.add(view)
            return false
        }
        override fun onTargetViewChanged(view: View, cornerRadii: FloatArray, event: MotionEvent) {}
        override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? {
            readyAsked.add(methodName)
            return readyAnswer.takeIf { methodName == "onGroupCardReady" }
        }
    }

    private fun <T> await(queue: LinkedBlockingQueue<T>): T? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            queue.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    @Test
    fun withoutThePrivacyConsentTheGroupCardLoadsItsPrivacySceneInsteadOfTheDecidedServicesCard() {
        val context = RuntimeEnvironment.getApplication()
        val config = DecisionCardConfig(type = 7, size = 2, packageName = "com.example", componentName = "ExampleCard", serviceId = "svc_1")
        val service = ServiceInfo("svc_1", supportCardSizes = listOf(2), sizeToDecisionCardConfig = mapOf(2 to config))

        CardGroupSdk.appContext = context
        // Not consented, whatever a sandbox's earlier test saved.
        GroupCardPermissionManager.getInstance().getSceneManager().updateStatus(false)
        PluginGroupCardManager.init(context, creator, decisionProxy, contentProxy)
        val groupCard = PluginGroupCardManager.createGroupCard(
            context, GroupCardInfo(CardViewInfo(Entrance.LAUNCHER, -1, 1, Entrance.LAUNCHER.host, CardCategory.GROUP_CARD, 4), callback), null
        )
        groupCard.onCreate()
        groupCard.onShow()
        val observer = await(observers)
        assertNotNull("the group card registers with the host's decision service", observer)
        when (observer) {
            is DecisionObserver -> observer.onListChanged(mutableListOf(service))
            is PantaSceneListObserver -> observer.onSceneListChanged(mutableListOf(PantaSceneInfo(1L, serviceList = listOf(service))))
        }

        val success = await(loaded)
        // The launcher shows the card: it is asked to blur behind the card's background.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(groupCard.getView())
        val blurredBackground = generateSequence { await(blurred) }.any { it.id == R.id.carousel_blur_background_view }
        PluginGroupCardManager.destroy(context)
        assertEquals(true, success)
        assertTrue(asked.isEmpty())
        assertTrue("the launcher is asked to blur behind the card's background", blurredBackground)
    }

    @Test
    fun aDateChangeReportsTheGroupCardsUseWhileThePlugInIsLoaded() {
        val context = RuntimeEnvironment.getApplication()
        CardGroupSdk.appContext = context
        PluginGroupCardManager.init(context, creator, decisionProxy, contentProxy)
        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        repeat(50) { if (useReports().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertEquals(1, useReports().size)

        PluginGroupCardManager.destroy(context)
        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        // A report would run on the plug-in's one worker thread before this marker does.
        val drained = CountDownLatch(1)
        ThreadDispatcher.runOffMain { drained.countDown() }
        assertTrue(drained.await(10, TimeUnit.SECONDS))
        assertEquals(1, useReports().size)
    }

    private fun useReports() = ShadowLog.getLogsForTag("OplusTrack").filter { "eventId=group_card_use," in it.msg }

    /** A group card on a device that granted the permissions, shown with the decided [service] (in scene 1). */
    private fun showGrantedGroupCard(service: ServiceInfo): IGroupCard {
        val context = RuntimeEnvironment.getApplication()
        CardGroupSdk.appContext = context
        // The device grants them: the enhanced services' secure settings, which the plug-in reads again when it registers
        // (left unset, they turn the card to its no-permission view midway), and the advice host's statuses, which the
        // plug-in keeps saved while no advice host answers (saved through its own checkers, which a sandbox's earlier
        // test may have made on that test's context).
        listOf("key_com_oplus_garsatia_ums", "metis_strengthen_service_toggle", "key_com_coloros_sceneservice", "key_com_oplus_deepthinker")
            .forEach { Settings.Secure.putInt(context.contentResolver, it, 1) }
        GroupCardPermissionManager.getInstance().run {
            listOf(getSceneManager(), getPrivacyManager(), getLocationManager(), getAccessibilityManager(), getNotificationManager(),
                getCameraManager(), getMicrophoneManager(), getOverlayManager())
        }.forEach { it.updateStatus(true) }
        PluginGroupCardManager.init(context, creator, decisionProxy, contentProxy)
        val groupCard = PluginGroupCardManager.createGroupCard(
            context, GroupCardInfo(CardViewInfo(Entrance.LAUNCHER, -1, 1, Entrance.LAUNCHER.host, CardCategory.GROUP_CARD, 4), callback), null
        )
        groupCard.onCreate()
        groupCard.onShow()
        when (val observer = await(observers)) {
            is DecisionObserver -> observer.onListChanged(mutableListOf(service))
            is PantaSceneListObserver -> observer.onSceneListChanged(mutableListOf(PantaSceneInfo(1L, serviceList = listOf(service))))
        }
        return groupCard
    }

    private fun service(serviceType: Int = 0) = listOf(1, 2, 3, 4).let { sizes ->
        ServiceInfo("svc_1", serviceType = serviceType, supportCardSizes = sizes, sizeToDecisionCardConfig = sizes.associateWith {
            DecisionCardConfig(type = 7, size = it, packageName = "com.example", componentName = "ExampleCard", serviceId = "svc_1")
        })
    }

    @Test
    fun aLauncherThatWaitsForTheSeedlingCardsFirstFrameHearsTheLoadFinishOnItsFrameMessage() {
        val context = RuntimeEnvironment.getApplication()
        // A 1.2.54 launcher takes the ready call: it answers that it tells the card of the first frame.
        val versionName = CardGroupInitManager.entranceSdkVersionName
        val versionCode = CardGroupInitManager.entranceSdkVersionCode
        CardGroupInitManager.exchangeVersion("1.2.54", "1002054")
        readyAnswer = true
        hostCard = cardThatLoads
        try {
            val groupCard = showGrantedGroupCard(service(serviceType = 100))
            val askedReady = generateSequence { await(readyAsked) }.any { it == "onGroupCardReady" }
            val finishedBeforeTheFrame = loaded.poll()
            // Message 12: the first frame of scene 1's cards (its key: the scene and content ids).
            groupCard.sendMessage(12, "1_1")
            val finished = await(loaded)
            PluginGroupCardManager.destroy(context)
            assertTrue(askedReady)
            assertEquals(null, finishedBeforeTheFrame)
            assertEquals(true, finished)
        } finally {
            CardGroupInitManager.entranceSdkVersionName = versionName
            CardGroupInitManager.entranceSdkVersionCode = versionCode
        }
    }
}
