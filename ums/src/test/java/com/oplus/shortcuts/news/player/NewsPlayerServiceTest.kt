package com.oplus.shortcuts.news.player

import android.app.Application
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.news.board.NewsTopic
import com.oplus.shortcuts.news.board.NewsTopicSum
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.converter.toPlayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.FutureTask

/** The AI-news player service: a client's play list goes in and comes back through the service's Messenger. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPlayerServiceTest {
    @After
    fun tearDown() = stopKoin()

    private fun await(replies: List<Message>, what: Int): Message {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            replies.firstOrNull { it.what == what }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no reply $what")
    }

    @Test
    fun aPlayListSentToTheServiceIsReadBackUnderItsPlayId() {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        val server = Messenger(service.onBind(intent))
        val replies = mutableListOf<Message>()
        val client = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })
        val list = PlayList(name = "news", playBeans = listOf(PlayItem(title = "a", playUrl = "https://example.invalid/a.mp3", duration = 30)))

        server.send(Message.obtain(null, 30, 17 shl 24, 1).apply {
            replyTo = client
            data.putString("data", GsonTool.toJson(list))
            data.putString("instId", "topic")
        })
        val playId = await(replies, 30).arg1
        server.send(Message.obtain(null, 21, playId, 1).apply { replyTo = client })
        val back = GsonTool.fromJson(await(replies, 21).data.getString("data"), PlayList::class.java, null)
        assertEquals(listOf("a"), back?.playBeans?.map { it.title })
    }

    @Test
    fun aPlayedListHoldsAudioFocusAndPreviousOnTheFirstItemToasts() {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        val server = Messenger(service.onBind(intent))
        val replies = mutableListOf<Message>()
        val client = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })
        val list = PlayList(name = "news", playBeans = listOf(PlayItem(title = "a", playUrl = "https://example.invalid/a.mp3", duration = 30)))
        server.send(Message.obtain(null, 30, 17 shl 24, 1).apply {
            replyTo = client
            data.putString("data", GsonTool.toJson(list))
        })
        val playId = await(replies, 30).arg1
        server.send(Message.obtain(null, 1, playId, 1).apply { replyTo = client })
        server.send(Message.obtain(null, 5, playId, 1).apply { replyTo = client })
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(10)
        }
        assertEquals("This is the first news item", ShadowToast.getTextOfLatestToast())

        // The player asked for audio focus to play: a duckable loss lowers its volume, a loss to another app pauses it.
        val player = service.listPlayHandler.getPlayCtrl().player.exoPlayer
        fun state() = FutureTask { player.volume to player.playWhenReady }.also { Handler(player.applicationLooper).post(it) }.get()
        assertEquals(1f to true, state())
        val focus = shadowOf(service.getSystemService(AudioManager::class.java)).lastAudioFocusRequest
        val handler = AudioFocusRequest::class.java.getMethod("getOnAudioFocusChangeListenerHandler").invoke(focus.audioFocusRequest) as Handler
        handler.post { focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) }
        handler.post { focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.2f to false, state())
    }

    @Test
    fun theSystemsOneKeyClearStopsTheService() {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        service.sendBroadcast(Intent("com.oplus.oplusmorningsystem.FinishRemoveTask"))
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(service).isStoppedBySelf) break
            Thread.sleep(10)
        }
        assertEquals(true, shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun theNewsBoardListTakesAtMostTenTopicsWithTheirAudio() {
        val topics = (1..12).map { NewsTopic(topicId = "t$it", title = "title $it", aggregationInfo = "", ttsUrl = "u$it", ttsDuration = 5, updateTime = "2026-01-01 00:00:00") }
        val playList = NewsTopicSum(taskId = "task", playTitle = "today", prologueTtsUrl = "in", topics = topics).toPlayList()
        assertEquals(10, playList.size)
        assertEquals("u1" to "t1", playList.playBeans[0].playUrl to playList.playBeans[0].extra?.get("topicId"))
        assertEquals("today" to "in", playList.name to playList.prologueTtsUrl)
    }
}
