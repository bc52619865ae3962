/*
 * Binds to a remote player service and exchanges Message objects with it: commands go out through
 * serviceMessenger, and replies return to a main-looper handler via replyMessenger. init or
 * tryReconnect set connectionState to Connecting with a fresh connectionDeferred. The
 * ServiceConnection callbacks then set Connected or a new DisconnectedState, completing the
 * deferred with false on failure, while waitForConnection awaits it for up to 3 seconds. Commands
 * run on an IO coroutine that first waits for or starts a connection. On reconnects the saved
 * playlist and visibleEntries are sent again, and any binder loss reports PLAY_STATE_ERROR with id
 * -1.
 */
package com.oplus.shortcuts.player.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.player.api.PlayListListener
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * createMessage puts clientId into arg2 of every message. mode is sent with the register (1000)
 * and playlist (30) messages, and mode 3 without a playId skips the register message.
 */
class NormalPlayClient(val clientId: Int, val playType: Int, val mode: Int) {
    companion object {
        private const val TAG = "NormalPlayClient"
    }

    // 使用ConcurrentHashMap的KeySet确保线程安全
    internal val visibleEntries: MutableSet<Number> = ConcurrentHashMap.newKeySet()
    /**
     * Values under "from" and "instId" are copied as strings into play, pause and stop messages.
     * When addExtra is true, createMessage also packs the whole map into a nested "dataExtras"
     * bundle.
     */
    internal val extras: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    /**
     * Set in onServiceConnected and cleared by unbind, disconnect and death handling. isConnected
     * requires it to be non-null together with the Connected state.
     */
    private val serviceMessenger: AtomicReference<Messenger?> = AtomicReference(null)
    /**
     * Last list given to setupPlaylist, kept so onServiceConnected can send it again after a
     * reconnect.
     */
    private var playlist: PlayList? = null
    var playStateListener: PlayStateListener? = null
    var playlistListener: PlayListListener? = null
    var isAutoPlay: Boolean = false
    /**
     * Weak so this client does not hold the context alive; tryReconnect falls back to it when no
     * context is passed.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Zero or less means no id has been confirmed yet. In that case createMessage allocates an id
     * for each message instead.
     */
    internal var playId: Int = 0
    private var tag: String = ""
    /**
     * Written only by service state replies and the error paths; isRunning reads it.
     */
    private var playState: PlayState = PlayState.PLAY_STATE_UNKNOWN
    /**
     * Counts successful connections over the object's whole life. From the second connection on,
     * onServiceConnected treats the connection as a reconnect.
     */
    internal var connectCount = 0

    /**
     * Every failure path completes this with false and then sets it to null. waitForConnection
     * returns false at once when it is null.
     */
    @Volatile
    internal var connectionDeferred: CompletableDeferred<Boolean>? = null
    @Volatile
    internal var connectionState: ConnectionState = ConnectionState.DisconnectedState()

    /**
     * Lazy so that handler, declared below, is initialised before it is read. Passed as replyTo so
     * service replies are handled on the main thread.
     */
    internal val replyMessenger: Messenger by lazy { Messenger(handler) }
    /**
     * Commands run here so the waits in sendMessageInternal never block the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private val deathRecipient by lazy { ClientDeathRecipient(this) }

    /**
     * Routes replies by what: 30 goes to the playlist update, 20 and 1001 to the state change, 21
     * to the query result and 1003 to the playlist change. Any other code is only logged.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Logger3.i(TAG, "handle($clientId) playback: $msg")
            when (msg.what) {
                30 -> {
                    onPlaylistUpdateResult(msg)
                }

                20,
                1001 -> {
                    onPlayStateChange(msg)
                }

                21 -> {
                    onQueryPlaylistResult(msg)
                }

                1003 -> {
                    onPlaylistChangeResult(msg)
                }
            }
        }
    }

    /**
     * Connecting and Connected are singletons compared with ==. DisconnectedState is a plain
     * class, so each disconnect creates a new instance, and the code only ever tests for the other
     * two states.
     */
    internal sealed class ConnectionState {
        class DisconnectedState : ConnectionState()
        data object Connecting : ConnectionState()
        data object Connected : ConnectionState()
    }

    /**
     * Returns 2 if already connected, 1 if a bind is pending or was just started, and 10 if
     * bindService refused or threw. The outcome of the connection itself arrives later through
     * serviceConnection.
     */
    fun init(context: Context): Int {
        if (isConnected()) {
            Logger3.d(TAG, "init, already connected")
            return 2
        }
        if (connectionState == ConnectionState.Connecting) {
            Logger3.d(TAG, "init, is connecting")
            return 1
        }
        // Keeps the application context for later reconnects; the bind below still uses the passed
        // context.
        val appContext = context.applicationContext
        contextRef = WeakReference(appContext)

        val packageName = context.packageName
        // State and deferred are set before binding, so anything checking during bindService sees
        // Connecting and waits instead of binding again.
        connectionState = ConnectionState.Connecting
        connectionDeferred = CompletableDeferred() // 创建 Deferred
        val bindSuccess = bindService(context)
        // Resets to a disconnected state and releases any waiter with false, so a later init or
        // tryReconnect can start over.
        if (!bindSuccess) {
            // 如果绑定立即失败，直接处理
            val error = Error("Service bind failed")
            connectionState = ConnectionState.DisconnectedState()
            connectionDeferred?.complete(false)
            connectionDeferred = null
            Logger3.e(TAG, "init failed, bind service failed")
            return 10
        }

        // 绑定请求已发出，状态保持 Connecting，等待 onServiceConnected/Disconnected 回调
        Logger3.i(TAG, "init, wait for service connected...")
        return 1
    }

    /**
     * Any exception from bindService is logged and returned as false, the same as a refused bind.
     */
    private fun bindService(context: Context): Boolean = runCatching {
        val intent = Intent("oplus.shortcuts.service.PLAY_TTS").apply {
            setPackage("com.oplus.garsatia.ums")
            setClassName("com.oplus.garsatia.ums", "com.oplus.shortcuts.news.player.NewsPlayerService")
        }
        Logger3.d(TAG, "bindService, clientId:$clientId")
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }.onFailure {
        Logger3.e(TAG, "bindService failed: ${it.message}")
    }.getOrDefault(false)

    /**
     * Returns true when already connected or when the pending attempt completes within the wait
     * limit. Otherwise it returns false.
     */
    internal suspend fun tryReconnect(context: Context?): Boolean {
        if (connectionState == ConnectionState.Connecting) {
            Logger3.i(TAG, "tryReconnect,isConnecting")
            return waitForConnection()
        }

        if (isConnected()) {
            Logger3.i(TAG, "tryReconnect,isConnected")
            return true
        }
        // Uses the argument first, then the stored weak reference, then GlobalContext.
        val appContext = context ?: contextRef?.get() ?: GlobalContext.getAppContext()
        // Re-checks under the lock so that two tryReconnect callers start only one bind; the other
        // caller waits on the same deferred.
        val shouldBind = synchronized(this) {
            if (connectionState == ConnectionState.Connecting || isConnected()) {
                false
            } else {
                connectionState = ConnectionState.Connecting
                connectionDeferred = CompletableDeferred() // 创建 Deferred
                true
            }
        }
        if (!shouldBind) {
            return isConnected() || waitForConnection()
        }
        val bindSuccess = bindService(appContext)
        if (!bindSuccess) {
            // 如果绑定立即失败，直接处理
            val error = Error("Service bind failed")
            connectionState = ConnectionState.DisconnectedState()
            connectionDeferred?.complete(false)
            connectionDeferred = null
            return false
        }

        return waitForConnection()
    }

    /**
     * A negative start sends no "index" key.
     */
    fun play(start: Int) {
        sendMessage(1, true) { msg ->
            extras["from"]?.let { msg.data.putString("from", it.toString()) }
            extras["instId"]?.let { msg.data.putString("instId", it.toString()) }
            if (start >= 0) {
                msg.data.putInt("index", start)
            }
        }
    }

    fun pause() {
        sendMessage(2, true) { msg ->
            extras["from"]?.let { msg.data.putString("from", it.toString()) }
            extras["instId"]?.let { msg.data.putString("instId", it.toString()) }
        }
    }

    fun stop() {
        sendMessage(3, true) { msg ->
            extras["from"]?.let { msg.data.putString("from", it.toString()) }
            extras["instId"]?.let { msg.data.putString("instId", it.toString()) }
        }
    }

    /**
     * Stores the list, id and tag first, so they are kept for replay even when sync is false. With
     * sync, the list is sent as JSON under code 30, and the handler passes a code 30 reply to
     * onPlaylistUpdateResult.
     */
    fun setupPlaylist(playlist: PlayList, tag: String, sync: Boolean) {
        val id = this.playId
        Logger3.i(TAG, "setupPlayList($clientId): curPlayId:$id, list.id:${playlist.playId}, tag:$tag")
        this.playId = playlist.playId
        this.playlist = playlist
        this.tag = tag
        if (sync) {
            val json = GsonTool.toJson(playlist)
            sendMessage(30, false) { msg ->
                msg.replyTo = replyMessenger
                msg.data.apply {
                    putString("data", json)
                    putInt("mode", mode)
                    putString("instId", tag)
                }
            }
        }
    }

    fun setFrom(from: String) {
        extras["from"] = from
    }

    fun isRunning(): Boolean {
        Logger3.i(TAG, "isRunning() playState:$playState")
        // This depends on the order of PlayState entries: anything from START up to but not
        // including STOPPED counts as running.
        return playState >= PlayState.PLAY_STATE_START && playState < PlayState.PLAY_STATE_STOPPED
    }

    /**
     * Sends 1002 with clientId in arg1 before unbinding. A send failure is only logged, so the
     * unbind still happens. Pending waiters find the deferred cancelled rather than completed with
     * false.
     */
    fun unbind(context: Context) {
        val clientId = this.clientId
        Logger3.d(TAG, "unbind, clientId:$clientId")
        try {
            serviceMessenger.get()?.let { messenger ->
                messenger.binder.unlinkToDeath(deathRecipient, 0)
                val msg = createMessage(1002, false).apply {
                    this.arg1 = clientId
                    this.replyTo = replyMessenger
                }
                runCatching { messenger.send(msg) }.onFailure {
                    Logger3.e(TAG, "unbind send failed: ${it.message}")
                }
            }

            context.unbindService(serviceConnection)

            serviceMessenger.set(null)
            connectionState = ConnectionState.DisconnectedState()
            connectionDeferred?.cancel()
            connectionDeferred = null
        } catch (t: Throwable) {
            Logger3.e(TAG, "unbind failed: ${t.message}")
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val clientId = this@NormalPlayClient.clientId
            Logger3.i(TAG, "onPlayServiceConnected($clientId), playType:$playType")
            // A binder that is already dead is handled as a service death instead of being stored.
            if (!service.isBinderAlive) {
                Logger3.i(TAG, "binder is not alive")
                onPlayServiceDied()
                return
            }
            service.linkToDeath(deathRecipient, 0)
            serviceMessenger.set(Messenger(service))

            // The first connection makes the count 1, so only later connections replay the stored
            // state below.
            connectCount++
            connectionState = ConnectionState.Connected

            if (mode == 3 && playId <= 0) {
                Logger3.i(TAG, "EXACT mode, no need to register callback")
            } else {
                val msg = createMessage(1000, false).apply {
                    data.putInt("mode", mode)
                    replyMessenger.let { replyTo = it }
                }
                doSendMessage(msg)
            }

            Logger3.i(TAG, "onPlayServiceConnected, count:$connectCount")
            // Example: the first connect gives a count of 1, so a 21 query with replyTo is sent
            // and its reply reaches onQueryPlaylistResult. After a drop and rebind the count is 2,
            // so the saved playlist is re-sent with sync and each visible entry goes out as a 2000
            // message with the entry in arg2.
            if (connectionState == ConnectionState.Connected && connectCount >= 2) {
                playlist?.let {
                    Logger3.i(TAG, "onPlayServiceReconnected, reSend PlayList:${it.playId}")
                    setupPlaylist(it, tag, true)
                }
                if (visibleEntries.isNotEmpty()) {
                    Logger3.i(TAG, "onPlayServiceReconnected, reSend visible entries: $visibleEntries")
                    visibleEntries.forEach { entry ->
                        val msg = createMessage(2000, false)
                        msg.arg2 = entry.toInt()
                        doSendMessage(msg)
                    }
                }
            } else {
                val msg = createMessage(21, false)
                msg.replyTo = replyMessenger
                doSendMessage(msg)
            }
            coroutineScope.launch(block = NormalPlayClientOnPlayServiceConnectedClosure3(this@NormalPlayClient))
        }

        // Marks the client disconnected, releases waiters with false and reports PLAY_STATE_ERROR
        // with play id -1, the same report onPlayServiceDied makes.
        override fun onServiceDisconnected(name: ComponentName) {
            val clientId = this@NormalPlayClient.clientId
            Logger3.e(TAG, "onPlayServiceDisconnected, clientId:$clientId")
            serviceMessenger.get()?.binder?.unlinkToDeath(deathRecipient, 0)
            serviceMessenger.set(null)
            val exception = Error("Service disconnected")
            connectionState = ConnectionState.DisconnectedState()
            connectionDeferred?.complete(false)
            connectionDeferred = null
            playState = PlayState.PLAY_STATE_ERROR
            playStateListener?.onPlayStateChanged(-1, playState)
        }

        // The deferred is completed and cleared here, so onPlayServiceDied later finds it null.
        // The remaining death handling is unchanged.
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            val clientId = this@NormalPlayClient.clientId
            Logger3.e(TAG, "onBindingDied, clientId:$clientId")
            connectionDeferred?.complete(false)
            connectionDeferred = null
            onPlayServiceDied()
        }

        // Leaves serviceMessenger as it is; otherwise it resets state and reports the error the
        // way onServiceDisconnected does.
        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            val clientId = this@NormalPlayClient.clientId
            Logger3.e(TAG, "onNullBinding, clientId:$clientId")
            connectionDeferred?.complete(false)
            connectionDeferred = null

            val exception = IllegalStateException("Service returned null binding")
            connectionState = ConnectionState.DisconnectedState()
            playState = PlayState.PLAY_STATE_ERROR
            playStateListener?.onPlayStateChanged(-1, playState)
        }
    }

    /**
     * Tries in order: use the live connection, else wait for a pending one, else start a
     * reconnect. The message is built only after that, so createMessage sees any playId set in the
     * meantime. The customizer runs last and can overwrite any field.
     */
    private suspend fun sendMessageInternal(code: Int, addExtra: Boolean, customizer: ((Message) -> Unit)?) {
        try {
            // The state is read off the main thread while the callbacks write it on the main
            // thread; the fields are volatile.
            val isConnected = if (isConnected()) {
                true
            } else {
                // 检查是否正在连接中
                if (connectionState == ConnectionState.Connecting) {
                    // 等待连接完成
                    waitForConnection()
                } else {
                    Logger3.e(TAG, "ensureConnected: service not connected, try to reconnect")
                    tryReconnect(null)
                }
            }
            if (!isConnected) {
                Logger3.e(TAG, "sendMessage($clientId) failed: $code not connected")
                return
            }
            val msg = createMessage(code, addExtra)
            customizer?.invoke(msg)
            doSendMessage(msg)
        } catch (t: Throwable) {
            Logger3.e(TAG, "sendMessage($code) failed: ${t.message}")
            // Remote failures are handled as a dead service, which resets state so the next
            // command reconnects.
            if (t is DeadObjectException || t is RemoteException) {
                onPlayServiceDied()
            }
        }
    }

    fun isConnected(): Boolean {
        return serviceMessenger.get() != null && connectionState == ConnectionState.Connected
    }

    /**
     * arg1 carries the play id and arg2 the clientId. Some callers override one of them
     * afterwards: unbind puts clientId in arg1, and the visible-entry replay puts the entry in
     * arg2.
     */
    private fun createMessage(code: Int, data: Boolean): Message {
        val msg = Message.obtain(null, code)
        // This id is used for this message only and is not stored. Until onPlaylistUpdateResult or
        // a playlist change sets playId, each message asks for its id afresh.
        val playId = if (this.playId > 0) this.playId else run {
            PlayIdGenerator.allocateInstanceId(playType, "")
        }
        msg.arg1 = playId
        msg.arg2 = clientId
        Logger3.i(TAG, "createMessage($clientId), code = $code, playId = $playId")
        // Runs only when addExtra is true and extras has entries. String is matched before
        // CharSequence, so only other CharSequence types reach putCharSequence.
        if (data && extras.isNotEmpty()) {
            val dataBundle = msg.data
            val extrasBundle = Bundle().apply {
                extras.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)

                        is Int -> putInt(key, value)

                        is Long -> putLong(key, value)

                        is Boolean -> putBoolean(key, value)

                        is Float -> putFloat(key, value)

                        is Double -> putDouble(key, value)

                        is CharSequence -> putCharSequence(key, value)

                        is IntArray -> putIntArray(key, value)

                        is LongArray -> putLongArray(key, value)

                        is FloatArray -> putFloatArray(key, value)

                        is DoubleArray -> putDoubleArray(key, value)

                        is BooleanArray -> putBooleanArray(key, value)

                        is Bundle -> putBundle(key, value)

                        else -> {
                            // 兜底转 String
                            Logger3.e(TAG, "Unsupported type for key=$key, converting to String")
                            putString(key, value.toString())
                        }
                    }
                }
            }
            dataBundle.putBundle("dataExtras", extrasBundle)
        }
        return msg
    }

    /**
     * Without a messenger the message is dropped after logging; it is not queued.
     */
    private fun doSendMessage(msg: Message) {
        try {
            serviceMessenger.get()?.send(msg) ?: run {
                Logger3.e(TAG, "doSendMessage failed: play server is null")
            }
        } catch (t: Throwable) {
            Logger3.e(TAG, "doSendMessage failed: ${t.message}")
            if (t is DeadObjectException || t is RemoteException) {
                onPlayServiceDied()
            }
        }
    }

    /**
     * Non-positive ids are ignored. A positive one replaces playId and is copied into the stored
     * playlist, so a replay after reconnect carries it.
     */
    private fun onPlaylistUpdateResult(msg: Message) {
        val playId = msg.arg1
        Logger3.i(TAG, "onPlaylistUpdateResult($clientId): playId=$playId")
        if (playId > 0) {
            this.playId = playId
            this.playlist = this.playlist?.copy(playId = playId)
            Logger3.i(TAG, "PlayId confirmed: $playId")
        }
    }

    /**
     * arg2 holds the state code and arg1 the play id. Codes with no match become
     * PLAY_STATE_UNKNOWN, and the listener receives that as well.
     */
    private fun onPlayStateChange(msg: Message) {
        val playState = msg.arg2
        val state = PlayState.entries.find { it.code == playState } ?: PlayState.PLAY_STATE_UNKNOWN
        val playId = msg.arg1
        this.playState = state
        playStateListener?.onPlayStateChanged(playId, state)
    }

    /**
     * A missing "data" string is only logged. A present one is parsed and passed to
     * playlistListener.
     */
    private fun onQueryPlaylistResult(msg: Message) {
        msg.data.getString("data")?.let { json ->
            val playlist = GsonTool.fromJson(json, PlayList::class.java)
            onQueryPlaylist(playlist)
            return
        }
        Logger3.d(TAG, "get playlist failed, data is null")
    }

    private fun onQueryPlaylist(playlist: PlayList?) {
        val playId = playlist?.playId
        Logger3.i(TAG, "onQueryPlaylist($clientId): playId=$playId")
        playlistListener?.onPlayListChanged(playlist)
    }

    /**
     * If the reply contains JSON, it is handled like a query result. Without it, arg1 becomes the
     * new playId and a 21 query for it is sent, whose reply reaches onQueryPlaylistResult.
     */
    private fun onPlaylistChangeResult(msg: Message) {
        val listener = playlistListener
        if (listener == null) {
            Logger3.i(TAG, "null playlist change callback, ignore")
            return
        }

        val playId = msg.arg1
        msg.data.getString("data")?.let { json ->
            val playlist = GsonTool.fromJson(json, PlayList::class.java)
            onQueryPlaylist(playlist)
            return
        }
        Logger3.i(TAG, "onPlaylistChanged($clientId): playId=$playId")
        this.playId = playId
        val queryMsg = createMessage(21, false).apply {
            this.arg1 = playId
            this.replyTo = replyMessenger
        }
        doSendMessage(queryMsg)
        Logger3.d(TAG, "get playlist failed, data is null")
    }

    /**
     * Returns false on timeout or when no deferred exists; the 3000 ms limit covers the whole
     * await.
     */
    private suspend fun waitForConnection(): Boolean = try {
        withTimeout(3000L) {
            connectionDeferred?.await() ?: false
        }
    } catch (e: TimeoutCancellationException) {
        Logger3.e(TAG, "operation timeout after ${3000L}ms")
        false
    }

    /**
     * Returns at once, and failures are only logged, so callers get no result.
     */
    internal fun sendMessage(code: Int, addExtra: Boolean, customizer: ((Message) -> Unit)?) {
        coroutineScope.launch {
            sendMessageInternal(code, addExtra, customizer)
        }
    }

    /**
     * Reached from the handler, from sends on the IO scope and from binding callbacks. It clears
     * the binder link and messenger, sets a new DisconnectedState and releases waiters with false,
     * so the next command goes through tryReconnect.
     */
    internal fun onPlayServiceDied() {
        Logger3.e(TAG, "onPlayServiceDied, clientId:$clientId")
        serviceMessenger.get()?.binder?.unlinkToDeath(deathRecipient, 0)
        serviceMessenger.set(null)
        val exception = ServiceDiedException("Service process died")
        connectionState = ConnectionState.DisconnectedState()
        connectionDeferred?.complete(false)
        connectionDeferred = null
        playState = PlayState.PLAY_STATE_ERROR
        playStateListener?.onPlayStateChanged(-1, playState)
    }
}
