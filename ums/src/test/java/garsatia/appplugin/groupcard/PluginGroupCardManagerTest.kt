/*
 * Tests the group card plug-in's manager from the launcher's side: loading with and without
 * privacy consent, the ready and first-frame handshake, the daily use report, and the single-stack
 * loader's first scene. The plug-in's callbacks land in blocking queues, which await drains while
 * it idles the main looper so that posted work can run. readyAnswer sets what the launcher returns
 * to onGroupCardReady. Reflection proxies answer every call on the decision service and the group
 * card with an empty or default value. tearDown releases the seedling SDK and stops the program
 * after each test.
 */
package garsatia.appplugin.groupcard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.scene.SingleStackSceneLoader
import garsatia.app.Card
import garsatia.app.ICardLifecycle
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.SceneView
import garsatia.content.ContentManager
import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.ums.stopProgram
import ixrolin.IxroLinManager
import garsatia.client.loadedChildCards
import garsatia.client.onLaunchersGroupCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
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

/**
 * The launcher's part: it starts the SDK, which loads the plug-in on what the UMS decided (UmsApplication from the
 * manifest as the host), and asks it for a group card; or, as a stand-in host, it loads the plug-in with its proxies.
 */
@RunWith(RobolectricTestRunner::class)
class PluginGroupCardManagerTest {
    /**
     * A new folder for each test, where the group card helper writes the upk files it deploys.
     */
    @get:Rule
    val upkFolder = TemporaryFolder()

    /**
     * Each queue holds one kind of callback: load results, the views the card asks to blur, and
     * the method names passed to invokeMethod.
     */
    private val loaded = LinkedBlockingQueue<Boolean>()
    private val blurred = LinkedBlockingQueue<View>()
    private val readyAsked = LinkedBlockingQueue<String>()
    // What the launcher answers the plug-in's "onGroupCardReady"; null, nothing.
    private var readyAnswer: Any? = null

    // The stand-in host's decision service, which answers empty.
    private val decision = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IServiceDecision::class.java)) { proxy, m, args ->
        when {
            // hashCode and equals use identity, so the proxy can be stored in hash-based
            // collections and compared.
            m.name == "hashCode" -> System.identityHashCode(proxy)
            m.name == "equals" -> proxy === args[0]
            m.name == "toString" -> "host decision"
            // Lists come back empty and mutable, and primitives come back as false or 0L, because
            // a proxy that returns null for a primitive return type throws when the value is
            // unboxed.
            List::class.java.isAssignableFrom(m.returnType) -> mutableListOf<Any>()
            m.returnType == Boolean::class.javaPrimitiveType -> false
            m.returnType == Long::class.javaPrimitiveType -> 0L
            else -> null
        }
    } as IServiceDecision

    /**
     * Gives the plug-in the decision service above and discards every statistic sent.
     */
    private val decisionProxy = object : IServiceDecisionProxy {
        override val serviceDecision: IServiceDecision = decision
        override fun sendStatistics(statisticsBean: StatisticsBean) {}
        override fun sendStatisticsList(statisticsBeanList: List<StatisticsBean>) {}
    }
    private val contentProxy = object : IContentManagerProxy {
        // No content manager is offered.
        override fun getContentManager(): ContentManager? = null
    }
    private val creator = object : ICardCreator {
        // The creator makes no card, so each child card it is asked for is null.
        override fun createCard(context: android.content.Context, cardViewInfo: CardViewInfo): Card? = null
        override fun notifyInterruptLoadingCard(interrupt: Boolean) {}
    }
    private val callback = object : IGroupCardCallback {
        override fun onLoadStart() {}
        override fun onLoadFinished(success: Boolean) {
            loaded.add(success)
        }
        override fun onDisplayStateChanged(state: GroupCardDisplayState) {}
        override fun onGroupCardModeChanged(supportMultiScene: Boolean) {}
        override fun onRequestBlur(view: View, enable: Boolean, options: Map<String, Any?>): Boolean {
            // Only requests that turn blur on are recorded.
            if (enable) blurred.add(view)
            return false
        }
        override fun onTargetViewChanged(view: View, cornerRadii: FloatArray, event: MotionEvent) {}
        override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? {
            readyAsked.add(methodName)
            // Only onGroupCardReady gets readyAnswer; every other method gets null.
            return readyAnswer.takeIf { methodName == "onGroupCardReady" }
        }
    }

    /**
     * Polls up to 300 times for 100 ms each, about 30 s in all, idling the main looper before each
     * poll so callbacks posted there can run; returns null once time runs out.
     */
    private fun <T> await(queue: LinkedBlockingQueue<T>): T? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            queue.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    @After
    fun tearDown() {
        // Releasing the SDK and stopping the program keeps a plug-in loaded by one test from
        // carrying into the next.
        SeedlingSdk.release()
        stopProgram()
    }

    @Test
    fun withoutThePrivacyConsentTheGroupCardLoadsItsPrivacySceneInsteadOfTheDecidedServicesCard() =
        onLaunchersGroupCard(upkFolder, granted = false, callback = callback) { groupCard ->
            val success = await(loaded)
            // The launcher shows the card: it is asked to blur behind the card's background.
            Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(groupCard.getView())
            // Reads blur requests until one is for the background view; the sequence ends at the
            // first null from await, so any() is false if none came in time.
            val blurredBackground = generateSequence { await(blurred) }.any { it.id == R.id.carousel_blur_background_view }
            assertEquals(true, success)
            // The privacy scene replaces the services' cards, so no createCard for an svc. service
            // may appear in the log.
            assertTrue("no card is asked of the SDK", ShadowLog.getLogs().none { "createCard, serviceId = svc." in it.msg })
            assertTrue("the launcher is asked to blur behind the card's background", blurredBackground)
        }

    @Test
    fun aDateChangeReportsTheGroupCardsUseWhileThePlugInIsLoaded() {
        val context = RuntimeEnvironment.getApplication()
        CardGroupSdk.appContext = context
        // After init, a date change must produce exactly one use report in the OplusTrack log.
        PluginGroupCardManager.init(context, creator, decisionProxy, contentProxy)
        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        // Up to 50 rounds of idling and 100 ms sleeps, about 5 s, because the report is written on
        // a worker thread.
        repeat(50) { if (useReports().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertEquals(1, useReports().size)

        // After destroy, a second date change must add no report.
        PluginGroupCardManager.destroy(context)
        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        // A report would run on the plug-in's one worker thread before this marker does.
        val drained = CountDownLatch(1)
        // A marker run on the same worker, and awaited, shows that any report queued before it
        // would already be in the log.
        ThreadDispatcher.runOffMain { drained.countDown() }
        assertTrue(drained.await(10, TimeUnit.SECONDS))
        assertEquals(1, useReports().size)
    }

    /**
     * The comma after the id keeps longer event ids that begin with the same text from being
     * counted.
     */
    private fun useReports() = ShadowLog.getLogsForTag("OplusTrack").filter { "eventId=group_card_use," in it.msg }

    @Test
    // A sandbox of its own: the plug-in gets the upks through the UMS's FileProvider, which keeps its roots for the process.
    @Config(instrumentedPackages = ["garsatia.appplugin.groupcard"])
    fun aLauncherThatWaitsForTheSeedlingCardsFirstFrameHearsTheLoadFinishOnItsFrameMessage() {
        // The launcher (from 1.2.54 on) takes the ready call: it answers that it tells the card of the first frame.
        readyAnswer = true
        // With readyAnswer true, the load finish must wait for the first-frame message rather than
        // arrive when the card is ready.
        onLaunchersGroupCard(upkFolder, callback = callback) { groupCard ->
            val askedReady = generateSequence { await(readyAsked) }.any { it == "onGroupCardReady" }
            // poll() does not wait: null means no load finish was reported before the frame
            // message.
            val finishedBeforeTheFrame = loaded.poll()
            // Message 12: the first frame of scene 11's seedling cards, which the SDK loaded (its key: the scene and content ids).
            groupCard.sendMessage(12, "11_11")
            val finished = await(loaded)
            assertTrue(askedReady)
            assertEquals(null, finishedBeforeTheFrame)
            assertEquals(true, finished)
            // Only scene 11's cards load; svc.weather belongs to scene 12, which is not shown
            // first.
            assertEquals(setOf("svc.clock", "svc.music"), loadedChildCards())
        }
    }

    @Test
    // A sandbox of its own too, for the FileProvider's roots.
    @Config(instrumentedPackages = ["garsatia.appplugin.groupcard", "app.searchbar"])
    fun aRepeatedFrameMessageDoesNotTellTheLauncherAgainThatTheCardFinishedLoading() {
        readyAnswer = true
        onLaunchersGroupCard(upkFolder, callback = callback) { groupCard ->
            val askedReady = generateSequence { await(readyAsked) }.any { it == "onGroupCardReady" }
            // The same frame message is sent twice, and only the first may report the load finish.
            groupCard.sendMessage(12, "11_11")
            groupCard.sendMessage(12, "11_11")
            val finished = await(loaded)
            // Lets any second callback posted for the repeated message run before the queue is
            // checked for emptiness.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(askedReady)
            assertEquals(true, finished)
            // poll() gives null when no second load finish was reported.
            assertEquals(null, loaded.poll())
        }
    }

    @Test
    fun theSingleStackLoadersFirstSceneIsShownOnTheCardAndNotOnlyUpdated() {
        val calls = LinkedBlockingQueue<String>()
        val sceneView = object : SceneView {
            override fun onCardsChanged(serviceKeys: List<String>) {}
            override fun getCardPair() = Pair(ICardLifecycle.LifeCycleValue.Resume, GroupCardLoadingState.STATE_NONE)
            override fun showScene(sceneData: SceneData) { calls.add("show") }
            override fun hideScene() {}
            override fun removeScenes(cards: List<SceneData>) {}
            override fun replaceScenes(cards: List<SceneData>) {}
            override fun updateScene(sceneData: SceneData) { calls.add("update") }
            override fun isEnabled() = false
        }
        // hashCode uses identity and every other call returns null.
        val groupCard = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGroupCard::class.java)) { proxy, m, _ ->
            if (m.name == "hashCode") System.identityHashCode(proxy) else null
        } as IGroupCard
        val cardViewInfo = CardViewInfo(Entrance.LAUNCHER, -1, 1, Entrance.LAUNCHER.host, CardCategory.GROUP_CARD, 4)
        val loader = SingleStackSceneLoader()
        loader.setup(RuntimeEnvironment.getApplication(), 0, 0, GroupCardDisplayState.SHOW_NO_SERVICE_VIEW)
        loader.registerListener(groupCard, IxroLinManager.getOrCreate(contentProxy, null, cardViewInfo), sceneView)
        // One scene with id -1000 and content id 1; the loader must call showScene for its first
        // scene, not only updateScene.
        loader.loadScenes(mutableListOf(SceneData(sceneId = -1000L, contentId = 1L)), false)
        // Waits up to 10 s because the loader may call the view from another thread; the first
        // call recorded must be "show".
        assertEquals("show", calls.poll(10, TimeUnit.SECONDS))
    }
}
