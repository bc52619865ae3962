/*
 * Runs the news player's whole chain in one sandbox. NewsPlayerService is registered so that
 * binding to it by component returns its binder. The news SDK's start attaches a ControlBarView to
 * an activity marked with NewsWidgetMarker. TopicPlayModel's play client then sends a list and
 * plays it. States told by the service reach both the model's flow and PlayStation, and the bar's
 * visibility, title and Next button follow them. A second test sets PlayStation's list and state
 * directly and checks the intents the bar's cover starts. Because PlayStation outlives a test,
 * what a test sets on it is put back.
 */
package com.oplus.shortcuts.player.ui.controlbar

import android.app.Application
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.model.TopicPlayModel
import com.oplus.shortcuts.news.player.NewsPlayerService
import com.oplus.shortcuts.news.widget.iface.NewsWidgetMarker
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.PlayIdGenerator
import com.oplus.shortcuts.player.impl.PlayStation
import java.net.ServerSocket
import java.time.Duration
import news.NewsDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The news player's control bar over a news host, as the news SDK's start joins it: a client plays a list in the
 * player service, whose play states reach the client and the bar's station.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the news SDK's Koin start and the station's client live as long as the process.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.shortcuts.player.ui.controlbar"])
class PlayControlBarTest {
    /**
     * A minimal activity carrying NewsWidgetMarker, so the SDK's start adds the bar to its
     * content.
     */
    class NewsHost : ComponentActivity(), NewsWidgetMarker {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this))
        }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Checks done up to 300 times. Between tries it moves the main clock on 50 ms and sleeps 10 ms
     * of real time, and it fails if done never holds.
     */
    private fun until(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        throw AssertionError("not reached")
    }

    @Test
    fun theBarShowsWhatAClientPlaysInThePlayerServiceUntilItStops() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        // Binding to NewsPlayerService's component now returns this service's binder, so the SDK
        // and the play client reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NewsPlayerService::class.java), service.onBind(intent))
        NewsDataManager.getInstance().initSdk(app, 0)
        val host = Robolectric.buildActivity(NewsHost::class.java).setup().get()
        val content = host.requireViewById<ViewGroup>(android.R.id.content)
        // The bar is added to the activity's content some time after setup, so the test waits for
        // it to become the last child.
        until { content.getChildAt(content.childCount - 1) is ControlBarView }
        val bar = content.getChildAt(content.childCount - 1)
        // The bar is hidden while nothing plays.
        assertEquals(View.GONE, bar.visibility)

        // A server that answers nothing: the items stay buffering.
        ServerSocket(0).use { silent ->
            val url = "http://127.0.0.1:${silent.localPort}/"
            val topics = TopicPlayModel().apply { initPlayClient(app) }
            val items = listOf("a", "b").map { PlayItem(listTitle = "Morning", title = it, playUrl = url + it, duration = 5) }
            // The play id arrives asynchronously, so the test waits for it to become positive
            // before playing.
            topics.playClient.setupPlaylist(PlayList(name = "Morning", playBeans = items), "TopicPlayModel", true)
            until { topics.playClient.playId > 0 }
            topics.playClient.play(0)
            // The bar becomes visible only once the buffering state has reached both the model and
            // the station.
            until { topics.playStateFlow.value.value.playState == PlayState.PLAY_STATE_BUFFERING && bar.visibility == View.VISIBLE }
            assertEquals("Morning", bar.requireViewById<TextView>(R.id.control_bar_title).text.toString())
            // Item 0 of two has a next item, so Next is enabled.
            assertTrue(bar.requireViewById<View>(R.id.control_bar_next).isEnabled)
            // On the last item Next is disabled: the station is told, as the service tells it, that item 1 buffers.
            PlayStation.getInstance().getClient().playStateListener!!.onPlayStateChanged(1, PlayState.PLAY_STATE_BUFFERING)
            // 400 ms of main-looper clock let the station's new state reach the bar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertFalse(bar.requireViewById<View>(R.id.control_bar_next).isEnabled)

            // Stopping the station hides the bar again.
            PlayStation.getInstance().stop()
            until { bar.visibility == View.GONE }
        }
    }

    /** In the UMS itself (its package) a tap on the bar's cover opens the news board's list with the detail over it. */
    @Test
    fun theCoverOpensTheNewsListAndItsDetailInTheApp() {
        val host = Robolectric.buildActivity(NewsHost::class.java).setup().get()
        val station = PlayStation.getInstance()
        // The station gets a list of type 17 whose item carries topicId and taskId, plus a playing
        // state for item 0, with no service involved.
        station.playListFlow.value = PlayList(PlayIdGenerator.allocateInstanceId(17, "board"), "Board",
            listOf(PlayItem(title = "a", duration = 5, extra = mapOf("topicId" to "t1", "taskId" to "k1"))))
        station.getClient().playStateListener!!.onPlayStateChanged(0, PlayState.PLAY_STATE_PLAYING)
        try {
            val started = mutableListOf<Intent>()
            // Records the intents the bar starts instead of launching them.
            val context = object : ContextWrapper(host) {
                override fun startActivities(intents: Array<Intent>) { started += intents }
                override fun startActivity(intent: Intent) { started += intent }
            }
            ControlBarView(context).requireViewById<View>(R.id.control_bar_cover).performClick()
            // The cover starts two intents in order: first the news list by URI, with from and
            // taskId k1, then the detail with no data URI.
            assertEquals(listOf("shortcuts://ainews/detail/news_list?from=ControlBarView&taskId=k1", null), started.map { it.dataString })
            assertEquals("k1", started[1].getStringExtra("taskId"))
        } finally {
            // Puts the station back to stopped with no list, since it outlives this test.
            station.getClient().playStateListener!!.onPlayStateChanged(0, PlayState.PLAY_STATE_STOPPED)
            station.playListFlow.value = null
        }
    }
}
