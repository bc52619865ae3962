/*
 * Hosts news list playback on a private HandlerThread and keeps the service's foreground state and
 * task monitoring in step with playback state. Clients bind and receive a Messenger whose messages
 * go to CompatPlayHandler, which is built around ListPlayHandler on the same looper. Touching any
 * of these lazy members creates the whole chain and starts the thread. ListPlayHandler reports
 * state changes; the listener set in onCreate posts them to the main thread, where they move the
 * service into or out of the foreground and bind or unbind the task monitor. onCreate registers
 * the clear receiver and app-change listener, and onDestroy removes them and quits the thread.
 */
package com.oplus.shortcuts.news.player

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.HandlerThread
import android.os.IBinder
import android.os.Messenger
import app.pool.ErrorLog
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.NewsCompat
import com.oplus.shortcuts.news.NewsWidgetInitializer
import com.oplus.shortcuts.news.manager.NewsManagerListener
import com.oplus.shortcuts.news.manager.ShortcutAppChangedManager
import com.oplus.shortcuts.news.player.compat.CompatPlayHandler
import com.oplus.shortcuts.news.player.compat.NewsBoardCompat
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.broadcast.OneKeyClearReceiver
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.impl.ListPlayHandler
import com.oplus.shortcuts.player.impl.TaskMonitorBinder
import compat.ReceiverCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 新闻播报播放服务。
 *
 * 核心职责：
 * - 管理新闻播报的前台/后台切换，与播放状态联动
 * - 作为 Messenger 服务端，接收客户端的播放控制指令
 * - 通过 [TaskMonitorBinder] 协调任务移除行为
 * - 注册一键清理广播接收器，响应系统清理事件
 *
 * 播放控制逻辑由 [ListPlayHandler] 和 [NewsPlayListRepo] 负责。
 */
class NewsPlayerService : Service(), NewsManagerListener {

    /** 播放控制线程，首次使用时启动 */
    private val playCtrlThread: HandlerThread by lazy {
        // The thread starts the first time this is read, which happens in onCreate through
        // listPlayHandler. Every handler below shares its looper, and onDestroy quits it.
        HandlerThread(TAG).apply { start() }
    }

    /** 播放列表控制 Handler，运行在播放控制线程 */
    internal val listPlayHandler: ListPlayHandler by lazy {
        ListPlayHandler(playCtrlThread.looper, this, NewsPlayListRepo.instance)
    }

    /** 兼容处理器，绑定 ListPlayHandler 作为播放分发目标 */
    private val compatPlayHandler: CompatPlayHandler by lazy {
        CompatPlayHandler(listPlayHandler, playCtrlThread.looper)
    }

    /** 自定义 Messenger，连接客户端与 CompatPlayHandler */
    private val messenger: Messenger by lazy {
        Messenger(compatPlayHandler)
    }

    /** 标记服务是否处于前台状态 */
    private val inForeground = AtomicBoolean(false)

    /** 任务监视器，在播放时绑定任务监控服务 */
    private val taskMonitorBinder: TaskMonitorBinder by lazy {
        // The closure is given the service itself, so it can call back into it.
        TaskMonitorBinder(this, NewsPlayerServiceTaskMonitorBinderClosure2x1(this))
    }

    /** 一键清理广播接收器 */
    private var oneKeyClearReceiver: OneKeyClearReceiver? = null

    /**
     * 延迟后停止服务；若仍在播放，先向播放 Handler 发送消息 3。
     */
    internal suspend fun stopSelfDelay(delay: Long) {
        // The delay suspends without blocking a thread. If the coroutine is cancelled during the
        // wait, a CancellationException is thrown and neither the message nor stopSelf runs.
        kotlinx.coroutines.delay(delay)
        Logger3.d(
            TAG,
            "stopSelfDelay, playing:${listPlayHandler.getPlayCtrl().playState == PlayState.PLAY_STATE_PLAYING}"
        )
        // The play state is read again after the delay, so playback that started or ended during
        // the wait is taken into account.
        if (listPlayHandler.getPlayCtrl().playState == PlayState.PLAY_STATE_PLAYING) {
            Logger3.d(TAG, "stopSelfDelay, isPlaying")
            listPlayHandler.sendEmptyMessage(3)
        }
        // The service is stopped whether or not it was playing.
        stopSelf()
    }

    /**
     * 满足兼容条件时初始化新闻播报兼容模块
     */
    private suspend fun checkTTSPlayCompat() {
        // The compat module is set up only when this version check passes; otherwise nothing
        // happens.
        if (NewsCompat.isOnlyNewsBoardVersion(this)) {
            NewsBoardCompat.init(this)
        }
    }

    /**
     * This is called through the ShortcutAppChangedManager listener registered in onCreate. The
     * action string is ignored, and playback is stopped only when it is currently playing.
     */
    override fun onMessage(action: String) {
        listPlayHandler.apply {
            if (getPlayCtrl().playState == PlayState.PLAY_STATE_PLAYING) {
                getPlayCtrl().stop()
            }
        }
    }

    /** 将服务切换到后台，移除前台通知 */
    private fun moveToBackground() {
        Logger3.i(TAG, "runInBackground:$inForeground")
        // The compare-and-set lets only a real true-to-false change through, so repeated calls do
        // nothing. For example, onDestroy after a STOPPED callback has already gone to the
        // background returns here.
        if (!inForeground.compareAndSet(true, false)) return
        try {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } catch (e: Throwable) {
            Logger3.i(TAG, "cancelForegroundNotification...")
            try {
                getSystemService(NotificationManager::class.java)?.apply {
                    cancel(1001)
                    deleteNotificationChannel("shortcut_channel_foreground_service")
                }
            } catch (e: Throwable) {
                ErrorLog.logError(
                    "cancelForegroundNotification error:",
                    e.message,
                    TAG
                )
            }
            Logger3.i(TAG, "STOP_FOREGROUND_REMOVE error:${e.message}")
        }
    }

    /** 将服务切换到前台，确保通知显示并启动前台服务 */
    internal fun moveToForeground() {
        Logger3.i(TAG, "runInForeground:$inForeground")
        // Only one caller can change false to true; concurrent or repeated calls return here.
        if (!inForeground.compareAndSet(false, true)) return
        val playCtrl = listPlayHandler.getPlayCtrl()
        // 通知不存在时先构建并发出
        val notification = playCtrl.notification ?: playCtrl.buildNotification().also {
            playCtrl.notification = it
            it?.let {
                playCtrl.notificationManager.notify(1001, it)
            }
        } ?: run {
            inForeground.set(false)
            return
        }
        Logger3.i(TAG, "start foreground service...")
        try {
            // The same id 1001 is used, so the foreground notification is the one already posted.
            // On failure the flag is reset so a later call can retry.
            startForeground(1001, notification)
        } catch (e: Throwable) {
            Logger3.i(TAG, "startForeground error:${e.message}")
            inForeground.set(false)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Logger3.i(TAG, "onBind: $intent")
        // Every bind gets the same lazily created binder, so all clients share one handler chain.
        return messenger.binder
    }

    override fun onCreate() {
        Logger3.i(TAG, "onCreate..." + this)
        super.onCreate()
        NewsWidgetInitializer.ensureKoinModuleLoaded(this)

        // 检测并启动兼容模块
        CommonCoroutine.scope.launch {
            checkTTSPlayCompat()
        }

        listPlayHandler.playStateListener = object : PlayStateListener {
            override fun onPlayStateChanged(clientId: Int, playState: PlayState) {
                // Callbacks may come from the playback thread, so the work is moved to the main
                // dispatcher before the foreground and binder calls.
                CommonCoroutine.scope.launch(Dispatchers.Main) {
                    when (playState) {
                        PlayState.PLAY_STATE_STOPPED,
                        PlayState.PLAY_STATE_PLAYED,
                        PlayState.PLAY_STATE_ERROR -> {
                            moveToBackground()
                            taskMonitorBinder.unbind()
                        }

                        PlayState.PLAY_STATE_PLAYING,
                        PlayState.PLAY_STATE_PREPARING,
                        PlayState.PLAY_STATE_PAUSED -> {
                            moveToForeground()
                            // Bind the task monitor for the client that started playback; bindIfNeeded
                            // is called on every one of these states.
                            val currId = listPlayHandler.clientManager.playInitiatorClientId
                            // The callback's clientId is not used; the client that started
                            // playback is bound instead.
                            taskMonitorBinder.bindIfNeeded(currId)
                        }

                        else -> {
                            Logger3.i(TAG, "onPlayStateChanged: $playState")
                        }
                    }
                }
            }
        }

        listPlayHandler.playEventListener = NewsPlayerServiceInitPlayServerClosure2(this)

        val intentFilter = IntentFilter("com.oplus.oplusmorningsystem.FinishRemoveTask")
        val receiverInst = OneKeyClearReceiver {
            // Each clear broadcast launches the closure in the shared scope and passes it this
            // service.
            CommonCoroutine.scope.launch(block = NewsPlayerServiceOnCreateClosure1x1(this@NewsPlayerService))
        }
        ReceiverCompat.registerReceiver(this, receiverInst, intentFilter)
        Logger3.i("OneKeyClearReceiver", "register success")
        oneKeyClearReceiver = receiverInst
        ShortcutAppChangedManager.addListener(this)
    }

    override fun onDestroy() {
        Logger3.i(TAG, "onDestroy... " + inForeground)
        // The task monitor is unbound first, whatever the current play state is.
        taskMonitorBinder.unbind()
        oneKeyClearReceiver?.let {
            try {
                unregisterReceiver(it)
                Logger3.i("OneKeyClearReceiver", "unregister success")
            } catch (e: Throwable) {
                ErrorLog.logError(
                    "unregister error: ",
                    e.message,
                    "OneKeyClearReceiver"
                )
            }
        }
        // This removes the foreground notification if it is still shown, and does nothing if the
        // service is already in the background.
        moveToBackground()
        listPlayHandler.cleanupOnServiceDestroy()
        // quitSafely handles messages that are already due and then stops the loop. Messages sent
        // to these handlers after this are not delivered.
        playCtrlThread.quitSafely()
        ShortcutAppChangedManager.removeListener(this)
        super.onDestroy()
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Logger3.d(TAG, "onRebind: $intent")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger3.i(TAG, "onStartCommand:$inForeground")
        if (listPlayHandler.getPlayCtrl().playState == PlayState.PLAY_STATE_PLAYING) {
            moveToForeground()
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        // Foreground is entered here only when playback is active.
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        Logger3.i(TAG, "onUnbind: $intent")
        // Returning true makes the system call onRebind instead of onBind when clients bind again.
        return true
    }

    companion object {
        const val DEFAULT_FLAG = 0

        private const val TAG = "NewsListPlayService"
    }
}
