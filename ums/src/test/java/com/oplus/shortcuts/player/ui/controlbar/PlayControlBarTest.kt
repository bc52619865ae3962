package com.oplus.shortcuts.player.ui.controlbar

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.api.AppContext
import com.oplus.shortcuts.news.newsWidgetModule
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.PlayStation
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The news player's control bar over a host activity: shown with the list title while playing, gone when stopped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayControlBarTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theBarFollowsThePlayStateOfTheStation() {
        val app = RuntimeEnvironment.getApplication()
        startKoin { modules(newsWidgetModule) }.koin.get<AppContext>().initAppContext(app)
        // The player service is not bound here: reconnect attempts fail at once.
        shadowOf(app).declareActionUnbindable("oplus.shortcuts.service.PLAY_TTS")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        val bar = PlayControlBar(activity, PlayControlBar.ShowMode.WHEN_PLAYING)
        assertTrue(bar.attach(activity))
        val content = activity.requireViewById<ViewGroup>(android.R.id.content)
        val view = content.getChildAt(content.childCount - 1) as ControlBarView
        assertEquals(View.GONE, view.visibility)

        val station = PlayStation.getInstance()
        station.playListFlow.value = PlayList(
            playId = 1,
            playBeans = listOf(PlayItem(listTitle = "Morning", title = "a", playUrl = "u1", duration = 5), PlayItem(listTitle = "Morning", title = "b", playUrl = "u2", duration = 5))
        )
        station.getClient().playStateListener!!.onPlayStateChanged(0, PlayState.PLAY_STATE_PLAYING)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Morning", view.requireViewById<TextView>(R.id.control_bar_title).text.toString())
        assertTrue(view.requireViewById<View>(R.id.control_bar_next).isEnabled)

        // On the last item the next button is disabled.
        station.getClient().playStateListener!!.onPlayStateChanged(1, PlayState.PLAY_STATE_PLAYING)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(view.requireViewById<View>(R.id.control_bar_next).isEnabled)

        station.getClient().playStateListener!!.onPlayStateChanged(1, PlayState.PLAY_STATE_STOPPED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, view.visibility)

        bar.detach()
        assertNull(view.parent)
    }
}
