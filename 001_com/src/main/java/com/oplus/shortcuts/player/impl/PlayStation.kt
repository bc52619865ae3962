/*
 * Holds the app-wide player front end: a lazily built NormalPlayClient whose state callbacks feed
 * a StateFlow of PlayStateData, next to a separate playlist flow. The play, pause, next and stop
 * commands pass only after init has set the initialized flag and the client reports a connection,
 * and each first stamps the client with source. Reconnects are tried in two cases: when a
 * collector subscribes while the station is unavailable, and 5 seconds after an error that follows
 * a playing state on a dropped connection. startNewsDetailsView reads the current playlist id and
 * item to choose which news screen to launch.
 */
package com.oplus.shortcuts.player.impl

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.stat.StatHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * The constructor binds nothing; a client exists only from the first getClient call.
 */
class PlayStation {
    /**
     * Built on the first getClient call, which comes after construction, so callback and
     * disconnectListener, declared further down, are already set when this initializer reads them;
     * touching the client from an earlier property initializer would hand it nulls.
     */
    private val _playClient: Lazy<NormalPlayClient> = lazy {
        NormalPlayClient(1, PlayType.PLAY_STATION, 0).apply {
            playStateListener = callback
            playlistListener = disconnectListener
        }
    }

    /**
     * Set true by init before the client is initialized; isAvailable needs it along with a live
     * connection.
     */
    val initialized = AtomicBoolean(false)
    private val _playStateFlow: MutableStateFlow<PlayStateData> =
        MutableStateFlow(PlayStateData(0))

    /**
     * Each new collector runs this hook: when isAvailable is false, a reconnect check is launched
     * on the shared scope rather than awaited, so subscribing is not held up.
     */
    val playStateFlow = _playStateFlow.onSubscription {
        Logger3.info(TAG, "onPlayStateSubscribe()")
        if (isAvailable()) {
            Logger3.info(TAG, "checkReConnect,isAvailable}")
        } else {
            CommonCoroutine.scope.launch { checkReConnect() }
        }
    }

    /**
     * Never assigned in this class; while it is null, getCurrentPlayItem and startNewsDetailsView
     * return early.
     */
    val playListFlow = MutableStateFlow<PlayList?>(null)

    private val callback: PlayStateListener = object : PlayStateListener {
        override fun onPlayStateChanged(index: Int, state: PlayState) {
            Logger3.info(TAG, "onPlayStateChanged: index=$index, state=$state")
            // Must be read from the previous value before the assignment below overwrites it: a
            // playing state at index 2 followed by an ERROR report counts, while ERROR after a
            // paused state or at index -1 does not.
            val errorWhilePlaying =
                state == PlayState.PLAY_STATE_ERROR && _playStateFlow.value.let { oldState ->
                    oldState.index >= 0 && oldState.state == PlayState.PLAY_STATE_PLAYING
                }
            _playStateFlow.value = PlayStateData(index, state)
            // Only a lost connection schedules the delayed reconnect; an error while still
            // connected is just published.
            if (errorWhilePlaying && !getClient().isConnected()) {
                Logger3.info(TAG, "onPlayStateChanged: error when playing")
                CommonCoroutine.scope.launch { onPlayClientDisconnected() }
            }
        }
    }

    /**
     * Passed to setFrom before every play, pause, next and stop; setForeground does not use it.
     */
    var source: String = ""

    /**
     * Handed to the client as its playlistListener by the lazy initializer, with this station
     * passed in.
     */
    private val disconnectListener = PlayStationCallback(this)

    /**
     * Unlike isAvailable, only the connection is checked here, so a connected client is left alone
     * even before init.
     */
    private suspend fun checkReConnect() {
        if (!getClient().isConnected()) {
            Logger3.info(TAG, "checkReConnect, but not available")
            getClient().tryReconnect(GlobalContext.getAppContext())
        }
    }

    private suspend fun onPlayClientDisconnected() {
        // After the 5 second wait the connection is checked again, so no reconnect is tried if it
        // came back meanwhile.
        delay(5000L)
        if (!getClient().isConnected()) {
            Logger3.info(TAG, "reconnect play service")
            getClient().tryReconnect(GlobalContext.getAppContext())
        }
    }

    /**
     * Does nothing unless isPlaying is true and both a current item and a playlist id exist; then
     * the scene taken from the playlist id picks the NewsBoard branch (16) or the NewsTopic branch
     * (32), and any other scene is only logged. openDetail matters only for scene 16, bringToFront
     * only for scene 32.
     */
    fun startNewsDetailsView(
        context: Context,
        from: String,
        openDetail: Boolean = false,
        bringToFront: Boolean = true
    ) {
        if (isPlaying()) {
            val currentPlayItem = getCurrentPlayItem()
            if (currentPlayItem == null) {
                Logger3.warn(TAG, "startNewsDetailsView: currentPlayItem is null")
                return
            }
            val currentPlayId = playListFlow.value?.playId ?: run {
                Logger3.warn(TAG, "startNewsDetailsView: currentPlayId is null")
                return
            }
            // the play scene is kept in the high bits of the play id
            val scene = currentPlayId ushr 24 and 0xf0
            when (scene) {

                16 -> {
                    val extra = currentPlayItem.extra ?: run {
                        Logger3.info(TAG, "startNewsDetailsView(NewsBoard): not enough extras")
                        return
                    }

                    val topicId = extra["topicId"]
                    val taskId = extra["taskId"]
                    Logger3.info(TAG, "startNewsDetailsView: $taskId $topicId")
                    // If either id is missing or empty, nothing is started.
                    if (!topicId.isNullOrEmpty() && !taskId.isNullOrEmpty()) {
                        // startActivities pushes the list screen from the shortcuts URI first and
                        // the detail activity on top, so going back from details lands on the
                        // list.
                        if (openDetail) {
                            val uri = Uri.Builder()
                                .scheme("shortcuts")
                                .authority("ainews")
                                .path("detail/news_list")
                                .appendQueryParameter("from", from)
                                .appendQueryParameter("taskId", taskId)
                                .build()

                            val schemaIntent = Intent(Intent.ACTION_VIEW)
                                .setData(uri)

                            val detailIntent = Intent(Intent.ACTION_VIEW).apply {
                                component = ComponentName(
                                    "com.coloros.shortcuts",
                                    "com.oplus.shortcuts.lab.ainews.AINewsDetailActivity"
                                )
                                putExtra("taskId", taskId)
                                putExtra("topicId", topicId)
                                putExtra("from", from)
                            }
                            // Only the first intent of the array gets NEW_TASK, which a
                            // non-Activity context needs to start an activity; the detail activity
                            // then joins that task.
                            if (context !is Activity) {
                                schemaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivities(arrayOf(schemaIntent, detailIntent))
                        } else {
                            Logger3.info(
                                TAG_NEWSBOARD_START,
                                "startNewsBoardActivity: $taskId $topicId"
                            )
                            // Launch failures, such as no matching activity, are caught and logged
                            // instead of thrown.
                            runCatching {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW).apply {
                                        component = ComponentName(
                                            "com.coloros.shortcuts",
                                            "com.oplus.shortcuts.lab.ainews.AINewsDetailActivity"
                                        )
                                        putExtra("taskId", taskId)
                                        putExtra("topicId", topicId)
                                        putExtra("from", from)
                                        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                )
                            }.onFailure { e ->
                                Logger3.error(
                                    TAG_NEWSBOARD_START,
                                    "startNewsBoardActivity, error:$e"
                                )
                            }
                        }
                    }
                }

                32 -> {
                    val extra = currentPlayItem.extra ?: run {
                        Logger3.info(TAG, "startNewsDetailsView(NewsTopic): not enough extras")
                        return
                    }
                    // A missing topicId becomes an empty string and the screen still opens with
                    // it; the stat event is sent before the launch either way.
                    val topicId = extra["topicId"] ?: ""
                    Logger3.info(TAG, "toRealActivity: $topicId")
                    val statMap = mapOf(
                        "from" to from,
                        "topic_title" to (currentPlayItem.listTitle), // 标题
                        "topic_id" to topicId, // 话题 id
                    )
                    StatHelper.statCommonImmediately(context, statMap)

                    Logger3.info(TAG_TOPIC_START, "startTopicTrackActivity: $topicId")
                    runCatching {
                        val uri = Uri.Builder()
                            .scheme("shortcuts")
                            .authority("aitopics")
                            .path("/topics/topics_list")
                            .appendQueryParameter("topicId", topicId)
                            .appendQueryParameter("from", from)
                            .build()
                        val intent = Intent(Intent.ACTION_VIEW)
                            .apply {
                                // With bringToFront, NEW_TASK together with CLEAR_TASK starts the
                                // topic screen in a task emptied of its old activities; without it
                                // no task flags are added.
                                if (bringToFront) {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                }
                                    // The URI is resolved only against activities of that package.
                                    setPackage("com.coloros.shortcuts")
                                setData(uri)
                            }
                        context.startActivity(intent)
                    }.onFailure { e ->
                        Logger3.error(
                            TAG_TOPIC_START,
                            "startTopicTrackDetails failed: ${e.message}"
                        )
                    }
                }

                else -> {
                    Logger3.info(TAG, "startNewsDetailsView: unknown PlayScene:$scene")
                }
            }
        } else {
            Logger3.info(TAG, "startNewsDetailsView: is NOT Playing")
        }
    }

    /**
     * The index comes from the last play state, not from the playlist, so it is bounds-checked:
     * with 3 beans, index 2 returns the third, while -1 or 3 return null.
     */
    fun getCurrentPlayItem(): PlayItem? {
        val playlist = playListFlow.value

        Logger3.info(TAG, "getCurrentPlayItem, playlist:$playlist")

        playlist ?: return null

        val currentIndex = _playStateFlow.value.index
        return if (currentIndex >= 0 && currentIndex < playlist.size) {
            playlist.playBeans[currentIndex]
        } else {
            null
        }
    }

    /** The play state, each new collector asking for a reconnect when the station is not available. */
    val subscribedPlayState
        get() = playStateFlow

    /** Binds the player service once; the station is available when the client is connected. */
    fun init(context: Context) {
        // The flag goes up before the client init, so isAvailable turns true as soon as the client
        // connects.
        initialized.set(true)
        getClient().init(context)
    }

    /** Opens the news details from a control bar; a caller outside the news app also opens the list under it. */
    fun startNewsDetailsFromControlBar(context: Context, tag: String, fromAiDetect: Boolean) {
        startNewsDetailsView(context, tag, openDetail = fromAiDetect)
    }

    /**
     * Shared by the availability check and the launch, so both look for the same action in the
     * same package.
     */
    private fun playListPageIntent(): Intent =
        Intent("com.oplus.news.playlist").setPackage("com.coloros.shortcuts")

    /** Whether the news app has a play-list page to open. */
    fun isPlayListPageAvailable(context: Context): Boolean =
        context.packageManager.resolveActivity(playListPageIntent(), 0) != null

    /**
     * A failed start, for example when isPlayListPageAvailable would return false, is caught and
     * logged.
     */
    fun startPlayListPage(context: Context) {
        runCatching {
            context.startActivity(playListPageIntent().apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }.onFailure { e -> Logger3.error(TAG, "startPlayListPage, error:$e") }
    }

    /**
     * The first call creates the client and registers both listeners; later calls return the same
     * instance.
     */
    fun getClient(): NormalPlayClient {
        return _playClient.value
    }

    fun isAvailable(): Boolean {
        return initialized.get() && getClient().isConnected()
    }

    fun isPlaying(): Boolean {
        val state = _playStateFlow.value.state
        // Playing covers every state from start up to, but not including, stopped, so this relies
        // on the order of the state values.
        return state >= PlayState.PLAY_STATE_START && state < PlayState.PLAY_STATE_STOPPED
    }

    /**
     * Like play, pause and stop, this returns with an error log while unavailable and otherwise
     * sets the client's from value to source first; here the client is sent message code 4 with a
     * closure holding it.
     */
    fun next() {
        if (!isAvailable()) {
            Logger3.error(TAG, "next: PlayStation not available")
            return
        }
        getClient().setFrom(source)
        getClient().sendMessage(4, true, NormalPlayClientNextClosure(getClient()))
        Logger3.info(TAG, "next")
    }

    fun play(index: Int) {
        if (!isAvailable()) {
            Logger3.error(TAG, "play: PlayStation not available")
            return
        }
        getClient().setFrom(source)
        getClient().play(index)
        Logger3.info(TAG, "play $index")
    }

    fun pause() {
        if (!isAvailable()) {
            Logger3.error(TAG, "pause: PlayStation not available")
            return
        }
        getClient().setFrom(source)
        getClient().pause()
        Logger3.info(TAG, "pause")
    }

    /**
     * Has no availability check. A non-zero entryId is added to or removed from the client's
     * visibleEntries; entryId 0 skips that set but still sends the message. Foreground sends code
     * 2000, background 2001, each with a closure carrying entryId.
     */
    fun setForeground(entryId: Int, foreground: Boolean) {
        Logger3.info(TAG, "setForeground: foreground=${foreground}, entryId=$entryId")
        getClient().run {
            if (entryId != 0) {
                if (foreground) {
                    visibleEntries.add(entryId)
                } else {
                    visibleEntries.remove(entryId)
                }
            }
            val action = if (foreground) {
                2000
            } else {
                2001
            }

            sendMessage(
                action, false, NormalPlayClientSetEntryForegroundClosure(this, entryId)
            )
        }
    }

    fun stop() {
        if (!isAvailable()) {
            Logger3.error(TAG, "stop: PlayStation not available")
            return
        }
        getClient().setFrom(source)
        getClient().stop()
        Logger3.info(TAG, "stop")
    }

    companion object {
        private const val TAG = "PlayStation"
        private const val TAG_NEWSBOARD_START = "NewsBoardStart"
        private const val TAG_TOPIC_START = "NewsTopicStart"

        /**
         * Created on first access; Kotlin's default lazy is synchronized, so concurrent first
         * callers get one instance.
         */
        @JvmStatic
        val INSTANCE: PlayStation by lazy { PlayStation() }

        /**
         * Gives Java callers a static getInstance() that returns the same INSTANCE.
         */
        @JvmStatic
        fun getInstance(): PlayStation = INSTANCE
    }
}
