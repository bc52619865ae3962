/*
 * Keeps one news board play client fed with topic data and fans its play state out to messenger
 * clients. init sets this object as the state listener, initialises the client and the data model,
 * and restarts playback whenever collected topics differ from the last accepted set. Messengers
 * are registered through addCallback with a death link and held in deathRecipients. removeCallback
 * drops them when a send fails or a caller unregisters. Once the map is empty, the play client is
 * stopped.
 */
package com.oplus.shortcuts.news.player.compat

import app.pool.ErrorLog
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.board.NewsTopicSum
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.player.NewsPlayerService
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.api.PlayerUtils
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.impl.NormalPlayClient
import com.oplus.shortcuts.player.impl.converter.toPlayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Forwards play state of the news board play client to clients registered through messengers.
 */
object NewsBoardCompat : PlayStateListener {

    /**
     * Last accepted topic sum, compared with isSame so that repeated identical updates do not
     * restart playback. It is null until the first non-null update.
     */
    private var lastTopicSum: NewsTopicSum? = null

    /**
     * Registered messengers mapped to their death recipients. Its size is also the listener count
     * that decides when playback stops.
     */
    private val deathRecipients = ConcurrentHashMap<Messenger, IBinder.DeathRecipient>()

    /**
     * Built on first access, whether that comes from init or from CompatPlayHandler reading its
     * playId.
     */
    val playClient by lazy {
        NormalPlayClient(10, 17, 1)
    }

    fun init(context: NewsPlayerService) {
        Logger3.debug("NewsBoardCompat", "init playClient")
        // The listener is attached before the client is initialised, so state changes from the
        // start reach registered messengers.
        playClient.playStateListener = this
        playClient.init(context)
        NewsDataModel.registerData(context)
        NewsDataModel.collectNewsData { topicSum ->
            Logger3.debug("NewsBoardCompat", "handleTopics: ${topicSum?.topics?.size}")
            // Null updates and unchanged topic sets are skipped. Only a changed set replaces
            // lastTopicSum and restarts playback.
            if (topicSum != null && !topicSum.isSame(lastTopicSum)) {
                lastTopicSum = topicSum
                Logger3.debug("NewsBoardCompat", "handleTopics: update playList")
                val playList = topicSum.toPlayList()
                PlayerUtils.startPlayback(
                    playClient,
                    playList,
                    6
                )
                // playList may be null. It is still handed to startPlayback, and the null case is
                // only logged afterwards.
                playList ?: Logger3.debug("NewsBoardCompat", "setupPlayList playList is null")
            }
        }
    }

    override fun onPlayStateChanged(playId: Int, state: PlayState) {
        Logger3.debug("NewsBoardCompat", "onPlayStateChanged(${deathRecipients.size}): $playId, $state")
        // Failed clients are gathered here and removed after the loop instead of while iterating
        // the map.
        val disconnectedClients = mutableListOf<Messenger>()
        deathRecipients.forEach { (client, _) ->
            client.binder?.takeIf { it.isBinderAlive }?.let {
                try {
                    val msg = Message.obtain(null, 1001)
                    msg.arg1 = playId
                    // State travels as its enum ordinal, so receivers depend on PlayState's
                    // declaration order.
                    msg.arg2 = state.ordinal
                    client.send(msg)
                } catch (th: Throwable) {
                    Logger3.info("NewsBoardCompat", "send msg error: $th")
                    disconnectedClients.add(client)
                }
            } ?: disconnectedClients.add(client)
        }
        disconnectedClients.forEach { removeCallback(it) }
    }

    fun addCallback(client: Messenger?) {
        if (client == null) {
            Logger3.warn("NewsBoardCompat", "clientMessenger is null")
            return
        }
        // A repeated registration is ignored. linkToDeath runs before the map insert, so a binder
        // that is already dead throws and is never stored.
        if (!deathRecipients.containsKey(client)) {
            try {
                val deathRecipient = ClientMessengerDeathRecipient(client)
                client.binder.linkToDeath(deathRecipient, 0)
                deathRecipients[client] = deathRecipient
            } catch (th: Throwable) {
                ErrorLog.logError("addCallback error: ", th.message, "NewsBoardCompat")
            }
        } else {
            Logger3.info("NewsBoardCompat", "addCallback error\u3002\u3002\u3002")
        }
    }

    @JvmStatic
    fun removeCallback(client: Messenger) {
        try {
            Logger3.info("NewsBoardCompat", "removeCallback...")
            val deathRecipient = deathRecipients.remove(client)
            // Unlinks only if an entry existed. An unknown messenger still falls through to the
            // empty check below.
            deathRecipient?.let { client.binder?.unlinkToDeath(it, 0) }
            // This check runs after any removal attempt, so the client stops as soon as no
            // listeners remain, even when the removed messenger was never registered.
            if (deathRecipients.isEmpty()) {
                Logger3.info("NewsBoardCompat", "no listener")
                playClient.stop()
            }
        } catch (th: Throwable) {
            ErrorLog.logError("removeListener error: ", th.message, "NewsBoardCompat")
        }
    }
}
