/*
 * Runs client commands that arrive as Messages on the given looper: playback control, status and
 * playlist queries, playlist setup from JSON, client registration, user clear and
 * foreground/background changes. Each case reads the command from what and a play id from arg1,
 * then acts through the lazily created ListPlayController, the play list repository and
 * PlayClientManager. Replies go to msg.replyTo, and failed sends are logged, not thrown. Playlist
 * setup and play requests work together through the controller's backupPlayList, so an updated
 * list that is already playing gets reloaded on the next play request. cleanupOnServiceDestroy
 * tears all of this down when the service goes away.
 */
package com.oplus.shortcuts.player.impl

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.news.player.NewsPlayListRepo
import com.oplus.shortcuts.news.player.NewsPlayerService
import com.oplus.shortcuts.player.api.IPlayListRepo
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.api.PlayerEventListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.stat.StatHelper

/**
 * 播放列表管理与命令调度 Handler
 *
 * 处理客户端通过 Messenger 发送的播放控制、播放列表查询/设置及客户端注册等消息。
 */
class ListPlayHandler(
    looper: Looper,
    context: NewsPlayerService,
    repository: NewsPlayListRepo
) : Handler(looper) {

    companion object {
        /**
         * Has the same value, 0, that updateClientRegistration checks as a literal to route a call
         * to the controller instead of the tracker.
         */
        const val INVALID_ID = 0
        private const val TAG = "ListPlayHandler"
    }

    internal val context: Context = context

    private val playListRepo: IPlayListRepo = repository

    /**
     * 播放状态监听器
     */
    var playStateListener: PlayStateListener? = null

    /**
     * 播放事件监听器
     */
    var playEventListener: PlayerEventListener? = null


    // 前台客户端追踪器
    private val foregroundTracker = ForegroundTracker(ListPlayHandlerForegroundTrackerClosure(this))

    /**
     * Created and started on first access; cleanupOnServiceDestroy quits it only if it was ever
     * created, so teardown never starts a thread.
     */
    internal val playThread: Lazy<HandlerThread> = lazy {
        HandlerThread("play_thread").apply { start() }
    }

    internal val connectionTracker = PlayStateListener(this)

    /**
     * 客户端消息分发器
     */
    internal val clientMessenger = PlayerEventListener { playEventListener?.onStartForGround() }

    /**
     * 播放控制器
     */
    private val playCtrlLazy = lazy(ListPlayHandlerPlayCtrlClosure2(this))

    /**
     * Every command reaches the controller through here, so the first message that touches
     * playback creates it via the lazy.
     */
    fun getPlayCtrl(): ListPlayController = playCtrlLazy.value

    // 播放客户端管理器
    internal val clientManager = PlayClientManager().also {
        // The callback holding this handler is installed during construction, before any message
        // can register clients.
        it.onCleanCallback = ListPlayHandlerClientManagerClosure1x1(this)
    }

    /**
     * 更新客户端的前台/后台状态
     *
     * @param messenger 客户端的 Messenger 实例
     * @param clientId 入口 id，为 0 时直接设置播放控制器的前台状态
     * @param isForeground 是否为前台模式
     */
    fun updateClientRegistration(messenger: Messenger?, clientId: Int, isForeground: Boolean) {
        // Entry id 0 skips per-client tracking: the controller's foreground flag is set directly
        // and the messenger is ignored.
        if (clientId == 0) {
            getPlayCtrl().setForeground(isForeground)
        } else {
            // Locking on the tracker makes the per-messenger entry set, the death-recipient check
            // and the visibility update happen as one step.
            synchronized(foregroundTracker) {
                // Without a messenger only the visibility changes, and no entry set or death
                // recipient is kept for the caller.
                if (messenger == null) {
                    foregroundTracker.onVisibilityChanged(clientId, isForeground)
                } else {
                    // The first time a messenger is seen it gets an ordered set, even on a
                    // background call. The set holds each entry id once, so repeated foreground
                    // calls add nothing and removing an absent id does nothing.
                    val entryIds = foregroundTracker.pendingEntries.getOrPut(messenger) { LinkedHashSet() }
                    if (isForeground) {
                        entryIds.add(clientId)
                        // 首次以前台身份出现的客户端需要监听其死亡
                        if (!foregroundTracker.deathRecipients.containsKey(messenger)) {
                            foregroundTracker.registerDeathRecipient(messenger)
                        }
                    } else {
                        entryIds.remove(clientId)
                    }
                    // The tracker hears of the change only after the entry set is updated, in both
                    // directions.
                    foregroundTracker.onVisibilityChanged(clientId, isForeground)
                }
            }
        }
    }


    /** Stops playback and ends the play thread, when the player service is destroyed. */
    fun cleanupOnServiceDestroy() {
        // Drops every queued message and callback first, so no command runs against a stopped
        // controller.
        removeCallbacksAndMessages(null)
        // The isInitialized checks avoid creating the controller or the thread just to tear them
        // down.
        if (playCtrlLazy.isInitialized()) {
            getPlayCtrl().stop()
        }
        if (playThread.isInitialized()) {
            playThread.value.quitSafely()
        }
    }

    /**
     * 缓存每次播放请求的埋点信息
     */
    internal var lastRequest: PlayStatInfo = PlayStatInfo()


    /**
     * Sends one event_ab_play_control stat built from the message and an item, then posts stats.
     * Missing from, task, topic or date values become empty strings; opt is the command number, so
     * a pause message (what 2) is reported with opt "2".
     */
    fun reportPlayControl(msg: Message, item: PlayItem?) {
        val statInfo = msg.parseStatInfo()

        // With no item given, the controller's current item is used; if that is also null, all
        // item fields are empty.
        val playItem = item ?: getPlayCtrl().getCurrentPlayItem()
        val from = msg.data.getString("from")
        Logger3.i(TAG, "statPlayControl form : $from")

        val taskId = playItem?.extra?.get("taskId") ?: ""
        val topicId = playItem?.extra?.get("topicId") ?: ""
        val topicDate = playItem?.extra?.get("topicDate") ?: ""
        StatHelper.statCommon(
            "event_ab_play_control",
            mapOf(
                "from" to (from ?: ""),
                "inst_id" to statInfo.instance,
                "task_id" to taskId,
                "topic_id" to topicId,
                "topic_date" to topicDate,
                "opt" to msg.what.toString(),
            )
        )
        StatHelper.statPost(context, "statPlayControl")
    }

    /**
     * what selects the command and arg1 carries the play id, while arg2 and the bundle hold
     * per-command extras. Being a Handler, this processes messages one at a time on its looper.
     */
    override fun handleMessage(msg: Message) {
        Logger3.i(
            TAG,
            "handleMessage(${msg.what}), playId=${msg.arg1} client=${msg.arg2}"
        )
        val clientId = msg.arg1
        val command = msg.what
        val mgr = clientManager
        val playListRepo = playListRepo
        when (command) {
            20 -> {
                Logger3.i(TAG, "handleMessage GET_STATUS")
                // These defaults, index -1 and PLAY_STATE_UNKNOWN, are replied whenever the
                // asked-for play id is not the one the controller is playing.
                var index = -1
                var playStatus = PlayState.PLAY_STATE_UNKNOWN
                //获取当前播放状态 只有相等的时候才去真正获取
                val playId = getPlayCtrl().getPlayId()
                if (playId != null && playId == clientId) {
                    playStatus = getPlayCtrl().playState
                    index = getPlayCtrl().currentIndex
                }
                // The reply carries the index in arg1 and the state code in arg2; a failed send,
                // such as to a dead client, is logged and swallowed.
                runCatching {
                    msg.replyTo?.also {
                        Message.obtain(null, msg.what).also { it1 ->
                            it1.arg1 = index
                            it1.arg2 = playStatus.code
                            it.send(it1)
                        }
                    }
                }.onFailure {
                    Logger3.i(TAG, "handleGetPlayStatus, reply fail: ${it.message}")
                }
            }

            21 -> {
                Logger3.i(TAG, "handleMessage GET_PLAYLIST")
                // When the type extracted from arg1 is 127, the list for whatever the controller
                // is playing is returned instead; with nothing playing the result is null.
                val playList = if (PlayIdGenerator.extractType(clientId) == 127) {
                    Logger3.i(TAG, "handleGetPlaylist, PlayStation init request")
                    getPlayCtrl().getPlayId()?.let {
                        playListRepo.getPlayList(it)
                    }
                }else{
                    playListRepo.getPlayList(clientId)
                }
                // A null list gets the caller no reply at all, only a log line.
                if (playList != null) {
                    Logger3.i(TAG, "getPlaylist: $clientId, size=${playList.size}")
                    runCatching {
                        msg.replyTo?.also {
                            Message.obtain(null, msg.what).also {
                                // The whole list is sent back as JSON under the key data.
                                it.data.putString("data", GsonTool.toJson(playList))
                                msg.replyTo.send(it)
                            }
                        }
                    }.onFailure {
                        Logger3.i(TAG, "handleGetPlaylist, reply fail: ${it.message}")
                    }
                } else Logger3.i(TAG, "handleGetPlaylist, playlist is null for $clientId")
            }

            // Moves first and reports after, so the stat, which falls back to the current item,
            // describes the item moved to.
            4 -> {
                getPlayCtrl().next()
                reportPlayControl(msg, null)
            }

            3 -> {
                // Reports before stop(), so the stat reads the current item as it was before
                // stopping.
                reportPlayControl(msg, null)
                getPlayCtrl().stop()
            }

            7 -> {
                Logger3.i(TAG, "handleMessage CONTROL_DESTROY")
                // Stops like command 3 but sends no stat.
                getPlayCtrl().stop()
                Logger3.d(TAG, "destroy service")
            }

            2 -> {
                getPlayCtrl().pause()
                reportPlayControl(msg, null)
            }

            30 -> {
                Logger3.i(TAG, "handleMessage MSG_PLAY_SOURCE")
                // A missing instId becomes an empty tag for the repository update.
                val tag = msg.data.getString("instId", "") ?: ""
                val jsonSource = msg.data.getString("data")
                val playType = PlayIdGenerator.extractType(clientId)
                Logger3.i(TAG, "handlePlayListSetup: " + "playId=$clientId, playType=$playType, tag=$tag")
                // With no JSON, nothing is stored and no play id is replied.
                if (jsonSource.isNullOrEmpty()) {
                    Logger3.e(TAG, "handlePlayListSetup: source is empty")
                } else {
                    // Parsing, the repository update and registration share one runCatching, so
                    // any thrown error ends the setup with only a log line.
                    runCatching {
                        val playList = GsonTool.fromJson(jsonSource, PlayList::class.java, null)
                        if (playList == null) {
                            Logger3.w(TAG, "parse playlist failed")
                        } else {
                            // The returned status carries the play id given to the list and
                            // whether its contents changed.
                            val playListStatus = playListRepo.updatePlayList(playList, playType, tag)
                            Logger3.i(TAG, "handlePlayListSetup: listStatus=$playListStatus")
                            // If the changed list is the one now playing, a copy tagged with that
                            // play id becomes backupPlayList and playback stops. A later play
                            // request for that id then sees backupPlayId equal to it and takes the
                            // switch path, loading the new list instead of resuming the old one.
                            if (playListStatus.isListUpdate()) {
                                val playId = playListStatus.playId
                                getPlayCtrl().getPlayId()?.let {
                                    if (playId == it) {
                                        Logger3.i(
                                            TAG,
                                            "handlePlayListSetup: isPlaying, setPendingList:$playList"
                                        )
                                        getPlayCtrl().backupPlayList = playList.copy(playId = playListStatus.playId)
                                        getPlayCtrl().stop()
                                    }
                                }
                            }
                            // The assigned play id goes back in arg1 of a reply with what 30, so
                            // the client can name the list in later commands.
                            msg.replyTo?.also {
                                runCatching {
                                    Message.obtain(null, 30).also {
                                        it.arg1 = playListStatus.playId
                                        msg.replyTo.send(it)
                                    }
                                }.onFailure {
                                    Logger3.w(TAG, "reply playId failed: ${it.message}")
                                }
                            }
                            // Mode defaults to 2 here; only mode 3 re-registers replyTo under the
                            // assigned play id.
                            if (msg.data.getInt("mode", 2) == 3) {
                                Logger3.i(TAG, "handlePlayListSetup: update registration with " + playListStatus.playId)
                                mgr.registerClient(playListStatus.playId, msg.replyTo, 3
                                )
                            }
                        }
                    }.onFailure {
                        Logger3.e(TAG, "handlePlayListSetup error: ${it.message}")
                    }
                }
            }

            5 -> {
                getPlayCtrl().previous()
                reportPlayControl(msg, null)
            }

            1 -> {
                // A play request needs a stored, non-empty list for arg1; otherwise nothing starts
                // and only a log line is written.
                val payListData = playListRepo.getPlayList(clientId)
                if (payListData == null) {
                    Logger3.w(TAG, "playList not found for playId=$clientId")
                } else if (payListData.isEmpty()) {
                    Logger3.e(TAG, "playList is empty for playId=$clientId")
                } else {
                    // arg2 names the client that started playback and becomes
                    // playInitiatorClientId, which the user-clear command compares against later.
                    val initiatorClientId = msg.arg2
                    Logger3.i("PlayClientManager", "setPlayInitiatorClientId: $initiatorClientId")
                    // arg2 values 1 and 2 are recorded as inner playback and leave playInitiatorClientId
                    // unchanged.
                    if (initiatorClientId == 1 || initiatorClientId == 2) {
                        Logger3.i("PlayClientManager", "setPlayInitiatorClientId: inner-play")
                    } else {
                        mgr.playInitiatorClientId = initiatorClientId
                    }
                    val playId = getPlayCtrl().getPlayId()
                    //判断是否是新来的播放请求 不一样就重新请求播放  一样就继续播放
                    val backupPlayId = getPlayCtrl().backupPlayList?.playId ?: 0
                    // Resumes only when arg1 is already playing and no backup list is pending for
                    // it; with no backup, backupPlayId is 0. Example: playing 5 with backup 5
                    // switches, while playing 5 with no backup resumes.
                    if (playId == clientId && backupPlayId != clientId) {
                        Logger3.i(
                            TAG,
                            "Continue playing in same playlist: $clientId"
                        )
                        // An absent index (-1) means resume at the controller's current index.
                        val newIndex = msg.data.getInt("index", -1)
                        val listSize = payListData.size
                        if (listSize <= 0) {
                            Logger3.e(TAG, "Play list is empty, can't play.")
                            return
                        }
                        val clampNewIndex: Int
                        if (newIndex >= 0) {
                            Logger3.i(TAG, "Play at specified index: $newIndex")
                            // playAt receives the requested index unchanged; the clamped copy only
                            // guards the playBeans lookup for the stat, so index 9 on a 5-item
                            // list reports item 4.
                            getPlayCtrl().playAt(newIndex)
                            clampNewIndex = newIndex.coerceIn(0, listSize - 1)
                        } else {
                            val currentIndex = getPlayCtrl().currentIndex
                            Logger3.i(
                                TAG,
                                "Resume playing from current index: $currentIndex"
                            )
                            getPlayCtrl().playAt(currentIndex)
                            clampNewIndex = currentIndex.coerceIn(0, listSize - 1)
                        }
                        reportPlayControl(msg, payListData.playBeans[clampNewIndex] as PlayItem)
                    } else {
                        Logger3.i(
                            TAG,
                            "Switch playlist: ${getPlayCtrl().getPlayId()} -> $clientId"
                        )
                        val currentPlayState = getPlayCtrl().playState
                        // Only states from START up to but not including STOPPED are stopped
                        // before the switch. A completed or idle player is replaced without
                        // stop().
                        if (currentPlayState >= PlayState.PLAY_STATE_START && currentPlayState < PlayState.PLAY_STATE_STOPPED) {
                            Logger3.i(TAG, "Stop current playing before switch")
                            getPlayCtrl().stop()
                        }
                        // The start index goes to setPlaylist unclamped, so -1 reaches it when
                        // absent; the stat lookup clamps it, so -1 reports item 0.
                        val stringExtra = msg.data.getInt("index", -1)
                        Logger3.i(TAG, "Switch playlist: ${payListData.playId}, start index: $stringExtra")

                        getPlayCtrl().setPlaylist(payListData, startIndex = stringExtra)
                        // lastRequest is refreshed only on this switch path, never when resuming.
                        lastRequest = msg.parseStatInfo()
                        val listSize = payListData.size
                        if (listSize > 0) {
                            reportPlayControl(msg, payListData.playBeans[stringExtra.coerceIn(0, listSize - 1)] as PlayItem)
                        } else {
                            Logger3.e(TAG, "Play list is empty, can't play.")
                        }
                    }
                }
            }

            1000 -> {
                Logger3.i(TAG, "handleMessage MSG_REGISTER_CLIENT")
                // Play ids of 0 or below are refused; mode defaults to 3 when the bundle lacks it.
                if (clientId <= 0) {
                    Logger3.e(TAG, "register client: invalid playId")
                } else {
                    val mode = msg.data.getInt("mode", 3)
                    Logger3.i(TAG, "register client: playId=$clientId, mode=$mode")
                    mgr.registerClient(clientId, msg.replyTo, mode)
                }
            }

            1002 -> {
                Logger3.i(TAG, "handleMessage MSG_UNREGISTER_CLIENT")
                val replyTo = msg.replyTo
                Logger3.i(TAG, "unregister client: messenger=$replyTo")
                // The client is found by its reply Messenger, not by play id.
                mgr.unregisterClient(replyTo)
            }

            3000 -> {
                // arg2 holds the cleared client id, and the value -1 is treated as a one-key
                // clear.
                val clearedClientId = msg.arg2
                Logger3.i(TAG, "handleMessage MSG_USER_CLEAR, clientId=$clearedClientId")
                // 只在播放中时才处理
                if (getPlayCtrl().playState != PlayState.PLAY_STATE_PLAYING) {
                    Logger3.i(TAG, "handleUserClear($clearedClientId): not playing, ignore")
                } else if (clearedClientId == -1) {
                    // A one-key clear stops whatever is playing, no matter who started it.
                    Logger3.d(TAG, "handleUserClear($clearedClientId): one-key clear, stop playing")
                    getPlayCtrl().stop()
                } else {
                    // Otherwise playback stops only when its initiator is 13 or 23 and equals the
                    // cleared id. Initiator 13 with cleared 13 stops; initiator 13 with cleared 23
                    // does not; other initiators never stop here.
                    val initiatorClientId = clientManager.playInitiatorClientId
                    if (initiatorClientId == -1) {
                        Logger3.i("PlayClientManager", "shouldStopOnTaskRemoved($initiatorClientId): no initiator, ignore")
                    } else if (initiatorClientId == -1 || initiatorClientId == 13 || initiatorClientId == 23) {
                        val removing = clearedClientId == initiatorClientId
                        Logger3.i(
                            "PlayClientManager",
                            "shouldStopOnTaskRemoved($initiatorClientId): removed=$clearedClientId, stop=$removing"
                        )
                        if (removing) {
                            Logger3.d(TAG, "handleUserClear$clearedClientId: initiator task removed, stop playing")
                            getPlayCtrl().stop()
                            // Returning skips the trailing not-initiator log.
                            return
                        }
                    } else {
                        Logger3.i("PlayClientManager", "shouldStopOnTaskRemoved($initiatorClientId): not task-removable, ignore")
                    }
                    Logger3.i(TAG, "handleUserClear($clearedClientId): not initiator, ignore")
                }
            }

            2000 -> {
                val entryId = msg.arg2
                Logger3.i(TAG, "handleMessage MSG_START_FOREGROUND, entryId=$entryId")
                // Entry 0 sets the controller flag directly; other entries are tracked per reply
                // messenger.
                updateClientRegistration(msg.replyTo, entryId, true)
            }

            2001 -> {
                val entryId = msg.arg2
                Logger3.i(TAG, "handleMessage MSG_START_BACKGROUND, entryId=$entryId")
                // Background counterpart of 2000, which removes the entry from the messenger's
                // set.
                updateClientRegistration(msg.replyTo, entryId, false)
            }

            else -> {
                // Unknown commands are logged and otherwise ignored.
                Logger3.e(TAG, "unknown message: $command")
            }
        }
    }

}
