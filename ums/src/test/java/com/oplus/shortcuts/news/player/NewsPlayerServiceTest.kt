/*
 * Drives NewsPlayerService through its bound Messenger, the way a client does. Each request is a
 * Message: what selects the request, arg1 carries a play id, and replyTo is a Messenger on a
 * main-looper Handler that collects copied replies. A play-source message returns the allocated
 * play id in arg1, and later requests about that list reuse it. Robolectric keeps loopers paused,
 * so every wait idles the main looper in a loop with real sleeps; during playback it also idles
 * the service's handler, controller and playback loopers. The last tests check the broadcast that
 * stops the service and the conversion of news board topics into a play list.
 */
package com.oplus.shortcuts.news.player

import android.app.Application
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.news.board.NewsTopic
import com.oplus.shortcuts.news.board.NewsTopicSum
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.converter.toPlayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.FutureTask

/** The AI-news player service: a client's play list goes in and comes back through the service's Messenger. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPlayerServiceTest {
    /**
     * Stops any Koin context left by the test, so each test begins without one.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Polls up to 300 times, about three seconds of sleeping in all, for the first reply with the
     * given what. Idling the main looper is what delivers replies posted to the client Handler.
     * Throws if no such reply arrives.
     */
    private fun await(replies: List<Message>, what: Int): Message {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves await from inside repeat as soon as a matching reply is
            // present.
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
        // Message.obtain(it) copies each reply, because the Looper recycles the original once
        // handleMessage returns.
        val client = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })
        val list = PlayList(name = "news", playBeans = listOf(PlayItem(title = "a", playUrl = "https://example.invalid/a.mp3", duration = 30)))

        // arg1 is 17 shl 24, that is 285212672, which puts type 17 in the bits from 24 up. arg2 1
        // is the client id. The list travels as JSON under data and its tag under instId.
        server.send(Message.obtain(null, 30, 17 shl 24, 1).apply {
            replyTo = client
            data.putString("data", GsonTool.toJson(list))
            data.putString("instId", "topic")
        })
        // The reply to 30 holds the new play id in arg1. Message 21 then asks for that id, and its
        // reply holds the list as JSON under data.
        val playId = await(replies, 30).arg1
        server.send(Message.obtain(null, 21, playId, 1).apply { replyTo = client })
        val back = GsonTool.fromJson(await(replies, 21).data.getString("data"), PlayList::class.java, null)
        // Only titles are compared: the list read back must hold just the item a.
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
        // No instId is given here, and the service still answers with a play id.
        server.send(Message.obtain(null, 30, 17 shl 24, 1).apply {
            replyTo = client
            data.putString("data", GsonTool.toJson(list))
        })
        val playId = await(replies, 30).arg1
        // Message 1 starts the list. Message 5, sent right after on its only item, is what raises
        // the toast checked below.
        server.send(Message.obtain(null, 1, playId, 1).apply { replyTo = client })
        server.send(Message.obtain(null, 5, playId, 1).apply { replyTo = client })
        // The toast appears through the main looper, so the loop idles it until a toast exists or
        // about three seconds of sleep pass.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(10)
        }
        assertEquals("This is the first news item", ShadowToast.getTextOfLatestToast())

        // The player asked for audio focus to play: a duckable loss lowers its volume, a loss to another app pauses it.
        val player = service.listPlayHandler.getPlayCtrl().player.exoPlayer
        // Reads volume and playWhenReady on the player's application looper by posting a
        // FutureTask there and blocking on get until that looper has run it.
        fun state() = FutureTask { player.volume to player.playWhenReady }.also { Handler(player.applicationLooper).post(it) }.get()
        // Before any focus change, the player is at full volume and set to play.
        assertEquals(1f to true, state())
        val focus = shadowOf(service.getSystemService(AudioManager::class.java)).lastAudioFocusRequest
        // The focus listener is called on the Handler the request was built with, which is read by
        // reflection. Posting there runs the callbacks where the request placed them.
        val handler = AudioFocusRequest::class.java.getMethod("getOnAudioFocusChangeListenerHandler").invoke(focus.audioFocusRequest) as Handler
        // The duck comes first and the full loss second. The final state therefore shows both:
        // volume still lowered to 0.2 and playback no longer wanted.
        handler.post { focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) }
        handler.post { focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS) }
        // Lets the posted focus changes run before the state is read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.2f to false, state())
    }

    /**
     * A client of the bound service, as TopicPlayModel talks to it (client id 22). The player's position
     * moves only with the clock, which the test runs while it waits for a state.
     */
    private class Client(val service: NewsPlayerService, binder: android.os.IBinder) {
        val server = Messenger(binder)
        val replies = mutableListOf<Message>()
        val messenger = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })
        /**
         * Set once a message with what 1 has been sent, and never cleared. Only after that does
         * settle also idle the player's playback looper.
         */
        var playing = false

        fun send(what: Int, playId: Int, fill: Message.() -> Unit = {}) {
            // Replies are cleared first, so state and status see only what this message caused.
            replies.clear()
            playing = playing || what == 1
            // arg2 22 is this client's id. fill adds extras such as data, instId, mode or index.
            server.send(Message.obtain(null, what, playId, 22).apply { replyTo = messenger; fill() })
            settle()
        }

        /** Runs what is due on the service's threads, the player's and the main looper, the clock standing. */
        fun settle() = repeat(3) {
            val ctrl = service.listPlayHandler.getPlayCtrl()
            shadowOf(service.listPlayHandler.looper).idle()
            shadowOf(ctrl.looper).idle()
            if (playing) shadowOf(ctrl.player.exoPlayer.playbackLooper).idle()
            shadowOf(ctrl.looper).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }

        /**
         * Waits for the play state ([index], [code]) told since the last message sent, taking the replies up
         * to it. The player takes its next step [tick] ms on, and its loader reads the file in real time.
         */
        fun state(index: Int, code: Int, tick: Long = 10) {
            // Every reply read is recorded as what:arg1/arg2 for the failure message.
            val told = mutableListOf<String>()
            // Up to 500 rounds. Each round drains replies in order and returns on the first 1001
            // reply matching index and code. It then moves the main clock on by tick ms, sleeps 1
            // ms of real time and settles.
            repeat(500) {
                while (replies.isNotEmpty()) {
                    // Replies before the match are consumed, so a later state call starts after
                    // them. A state that was passed over cannot be waited for again.
                    val reply = replies.removeAt(0)
                    told += "${reply.what}:${reply.arg1}/${reply.arg2}"
                    if (reply.what == 1001 && reply.arg1 == index && reply.arg2 == code) return
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick))
                Thread.sleep(1)
                settle()
            }
            throw AssertionError("no state $index/$code in $told")
        }

        /** Sends the list (playId of type 33; each item a second of silence) and subscribes to its states. */
        fun source(tag: String, items: Int): Int {
            // Titles are the tag followed by the index, e.g. run0 and run1.
            val list = PlayList(name = tag, playBeans = (0 until items).map { PlayItem(title = "$tag$it", playUrl = silence, duration = 1) })
            send(30, 33 shl 24) {
                data.putString("data", GsonTool.toJson(list))
                data.putString("instId", tag)
            }
            // single throws unless exactly one reply to 30 came back.
            val playId = replies.single { it.what == 30 }.arg1
            send(1000, playId)
            return playId
        }

        /**
         * The reply to 20 gives the current item in arg1 and the state code in arg2, e.g. -1 to 8
         * once a list has finished.
         */
        fun status(playId: Int): Pair<Int, Int> {
            send(20, playId)
            return replies.single { it.what == 20 }.let { it.arg1 to it.arg2 }
        }
    }

    /**
     * Each test builds its own service instance and binds a fresh Client to it.
     */
    private fun client(): Client {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        return Client(service, service.onBind(intent))
    }

    @Test
    fun aPlayedListFollowsNextAndPreviousToItsEndAndLeavesTheForeground() {
        val client = client()
        val playId = client.source("run", 2)
        client.send(1, playId)
        // The foreground check waits for state 0/4: while the list plays, the service is in the
        // foreground with notification id 1001.
        client.state(0, 4)
        assertEquals(1001, shadowOf(client.service).lastForegroundNotificationId)
        // Message 4 moves to item 1, which reports code 3 and then 4. Message 5 below moves back
        // to item 0 the same way.
        client.send(4, playId)
        client.state(1, 3)
        client.state(1, 4)
        assertEquals(1 to 4, client.status(playId))
        client.send(5, playId)
        client.state(0, 3)
        client.state(0, 4)
        // Left alone, the list plays on to its second item and ends there, played.
        client.state(1, 4, tick = 100)
        client.state(1, 8, tick = 100)
        // A final settle lets the service leave the foreground after the last state has been told.
        client.settle()
        assertTrue(shadowOf(client.service).isForegroundStopped)
        // A list played to its end has no current item, -1, and code 8.
        assertEquals(-1 to 8, client.status(playId))
    }

    @Test
    fun nextOnTheLastItemToastsAndAPausedListResumesWhereItWas() {
        val client = client()
        val playId = client.source("rules", 2)
        // The index extra starts playback on the second and last item.
        client.send(1, playId) { data.putInt("index", 1) }
        client.state(1, 4)
        client.send(4, playId)
        // Message 4 on the last item only shows the toast: the status stays at item 1, code 4.
        assertEquals("This is the last news item", ShadowToast.getTextOfLatestToast())
        assertEquals(1 to 4, client.status(playId))

        // Message 2 brings the list to code 5. Sending 1 again yields one reply, 1/4, on the same
        // item with no code 3 before it.
        client.send(2, playId)
        client.state(1, 5)
        client.send(1, playId)
        assertEquals(listOf(1 to 4), client.replies.map { it.arg1 to it.arg2 })
        assertEquals(1 to 4, client.status(playId))

        // Another list played while this one plays takes its place from its first item.
        val other = client.source("other", 1)
        client.send(1, other)
        client.state(0, 4)
        // The other list plays from item 0, not from the index the first list had reached.
        assertEquals(0 to 4, client.status(other))

        // Played to its end or stopped, the list stays so: its focus is given back, a pause or a focus loss plays nothing.
        val audio = shadowOf(client.service.getSystemService(AudioManager::class.java))
        // Pauses other, delivers a focus loss on the controller's looper, then checks that the
        // focus request last made is the one given back.
        fun pauseAndLoseFocus() {
            client.send(2, other)
            Handler(client.service.listPlayHandler.getPlayCtrl().looper).post { audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS) }
            client.settle()
            assertEquals(audio.lastAudioFocusRequest.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
        }
        // Waits for the one-item list to end with code 8 before the first pause and focus loss.
        client.state(0, 8, tick = 100)
        pauseAndLoseFocus()
        // Neither the pause nor the focus loss revives the finished list.
        assertEquals(-1 to 8, client.status(other))
        client.send(1, other)
        client.state(0, 4)
        // After a fresh play, message 3 leaves the controller in PLAY_STATE_STOPPED, and the
        // following pause and focus loss do not change that.
        client.send(3, other)
        pauseAndLoseFocus()
        assertEquals(PlayState.PLAY_STATE_STOPPED, client.service.listPlayHandler.getPlayCtrl().playState)
    }

    @Test
    fun aClientThatMovesItsSubscriptionToItsNextListKeepsThePlayingOneGoing() {
        val client = client()
        val playId = client.source("run", 2)
        client.send(1, playId)
        client.state(0, 4)
        // The client sets up its next list in mode 3, which moves its subscription to that list's play id.
        val next = PlayList(name = "next", playBeans = listOf(PlayItem(title = "next0", playUrl = silence, duration = 1)))
        // Like source, but with the mode extra 3 added and no subscription sent afterwards.
        client.send(30, 33 shl 24) {
            data.putString("data", GsonTool.toJson(next))
            data.putString("instId", "next")
            data.putInt("mode", 3)
        }
        // The first list is still on item 0 in code 4 after the subscription has moved.
        assertEquals(0 to 4, client.status(playId))
    }

    private companion object {
        /** A second of silence, 16 kHz mono 16-bit WAV, by its file:// address. */
        val silence: String by lazy {
            // 32000 bytes is one second at 16000 samples a second, one channel and 2 bytes a
            // sample.
            val size = 32000
            // A 44-byte little-endian WAV header. The RIFF size, 36 plus the data size, covers
            // WAVE, the 16-byte fmt chunk and the data header. Then come format 1 (PCM), one
            // channel, 16000 Hz, a byte rate of 32000, a block align of 2 and 16 bits a sample.
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(size)
            // lazy builds the file once per test JVM, and it is deleted when that JVM exits. The
            // data bytes are all zero, which makes the sound silence.
            val file = File.createTempFile("news", ".wav").apply { deleteOnExit() }
            file.outputStream().use { it.write(header.array()); it.write(ByteArray(size)) }
            // Items point at the file through its file URI string.
            Uri.fromFile(file).toString()
        }
    }

    @Test
    fun theSystemsOneKeyClearStopsTheService() {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS")
        val service = Robolectric.buildService(NewsPlayerService::class.java, intent).create().get()
        // The broadcast with this action must make the service stop itself. The loop idles the
        // main looper to deliver it, giving up after about three seconds.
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
        // Twelve topics with distinct ids and URLs. The conversion keeps ten, in order, since item
        // 0 carries u1 and t1.
        val topics = (1..12).map { NewsTopic(topicId = "t$it", title = "title $it", aggregationInfo = "", ttsUrl = "u$it", ttsDuration = 5, updateTime = "2026-01-01 00:00:00") }
        val playList = NewsTopicSum(taskId = "task", playTitle = "today", prologueTtsUrl = "in", topics = topics).toPlayList()
        assertEquals(10, playList.size)
        // The topic id travels in the item's extra map under topicId.
        assertEquals("u1" to "t1", playList.playBeans[0].playUrl to playList.playBeans[0].extra?.get("topicId"))
        // The list's name comes from playTitle, and its prologue from prologueTtsUrl.
        assertEquals("today" to "in", playList.name to playList.prologueTtsUrl)
    }

    @Test
    fun aNewsBoardTopicWithoutItsUpdateTimeStillBecomesAnItem() {
        // updateTime is left at its default, and the topic still maps to one item with its title
        // and URL.
        val topic = NewsTopic(topicId = "t1", title = "title 1", aggregationInfo = "", ttsUrl = "u1", ttsDuration = 5)
        val playList = NewsTopicSum(taskId = "task", playTitle = "today", topics = listOf(topic)).toPlayList()
        assertEquals(listOf("title 1" to "u1"), playList.playBeans.map { it.title to it.playUrl })
    }
}
