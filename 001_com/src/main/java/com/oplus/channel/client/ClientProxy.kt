/*
 * Connects one registered client to one channel server's provider. attach registers a content
 * observer on the pull URI and posts a first pull on the shared handler; each change notification
 * then calls pull, which fetches encoded commands and passes them to dispatch, which the server
 * can also reach directly by pushing. dispatch maintains observedIds, the callback ids the client
 * currently observes, and BatchClientProxy reads that set to route batch answers. Answers go back
 * through runCallback; after detach, pull and runCallback do nothing until attach is called again.
 */
package com.oplus.channel.client

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * One client registered with one channel server: it pulls the server's commands when the server
 * notifies its pull URI (or pushes them through ChannelClientProvider), hands them to the client,
 * and sends the client's answers back with runCallback.
 */
class ClientProxy(val serverAuthority: String, val clientName: String, val client: IClient) {

    /** what a request asks for: card type and id, host and action */
    data class ActionIdentify(val cardType: String, val cardId: String, val hostId: String, val actionType: String)

    private val serverUri = Uri.parse("content://$serverAuthority")
    val observedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var context: Context? = null
    private var observer: ContentObserver? = null

    fun attach(context: Context, handler: Handler) {
        // A second attach is ignored while a context is held, so each attachment has one observer
        // and one first pull.
        if (this.context != null) return
        this.context = context
        observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) = pull()
        }.also {
            runCatching {
                // If registration fails, the error is swallowed; the proxy then gets commands only
                // from the first pull or from a push.
                context.contentResolver.registerContentObserver(Uri.withAppendedPath(serverUri, "pull/$clientName"), false, it)
            }
        }
        handler.post { pull() }
    }

    fun detach() {
        observer?.let { o -> runCatching { context?.contentResolver?.unregisterContentObserver(o) } }
        observer = null
        context = null
        // Clearing the ids does not call client.unObserve, so the client keeps whatever it was
        // observing.
        observedIds.clear()
    }

    /** asks the server for the commands waiting for this client */
    fun pull() {
        val context = context ?: return
        val result = runCatching {
            context.contentResolver.call(serverUri, METHOD_PULL_COMMAND, clientName, null)
        }.onFailure { Log.w(TAG, "pull $clientName from $serverAuthority failed: $it") }.getOrNull()
        result?.let { dispatch(it) }
    }

    /** hands encoded commands to the client; true when there were any */
    fun dispatch(bundle: Bundle): Boolean {
        @Suppress("DEPRECATION")
        val commands = bundle.getParcelableArrayList<Bundle>(KEY_COMMANDS) ?: return false
        val observes = HashMap<String, ByteArray?>()
        commands.forEach { command ->
            val callbackId = command.getString(KEY_CALLBACK_ID) ?: ""
            val data = command.getByteArray(KEY_DATA)
            val callback: (ByteArray) -> Unit = { answer -> runCallback(callbackId, answer) }
            runCatching {
                when (command.getInt(KEY_METHOD_TYPE)) {
                    0 -> data?.let {
                        Log.d(TAG, "request ${client.getRequestActionIdentify(it)}")
                        client.request(it)
                    }
                    1 -> data?.let { client.requestOnce(it, callback) }
                    // An observe for an id that is already held is skipped, so a repeated pull
                    // does not restart it; a replace (3) always calls the client and records the
                    // id.
                    2 -> if (observedIds.add(callbackId)) {
                        observes[callbackId] = data
                        client.observe(callbackId, data, callback)
                    }
                    3 -> {
                        observedIds.add(callbackId)
                        observes[callbackId] = data
                        client.replaceObserve(callbackId, data, callback)
                    }
                    4 -> if (observedIds.remove(callbackId)) client.unObserve(callbackId)
                }
            }.onFailure { Log.w(TAG, "dispatch to $clientName failed: $it") }
        }
        // every pull hands out the observations that are still active; the server's unObserve ends one by dropping it
        val pulled = commands.filter { it.getInt(KEY_METHOD_TYPE) in 2..3 }.map { it.getString(KEY_CALLBACK_ID) ?: "" }
        // Example: with observedIds {a, b} and a pull carrying only observe a, a is kept without a
        // new observe call, and b is removed and unObserved.
        observedIds.filter { it !in pulled }.forEach { if (observedIds.remove(it)) client.unObserve(it) }
        // The map receives only the observations started or replaced in this pull; the list that
        // follows receives every active id.
        if (observes.isNotEmpty()) client.observes(observes)
        client.observes(observedIds.toMutableList())
        // Returns true when commands arrived, even if every one of them failed in the client.
        return commands.isNotEmpty()
    }

    fun runCallback(callbackId: String, data: ByteArray): Boolean = runCallback(Bundle().apply {
        putString(KEY_CALLBACK_ID, callbackId)
        putByteArray(KEY_DATA, data)
    })

    fun runCallback(callbackIds: List<String>, data: ByteArray): Boolean = runCallback(Bundle().apply {
        putStringArrayList(KEY_CALLBACK_ID_LIST, ArrayList(callbackIds))
        putByteArray(KEY_DATA, data)
    })

    private fun runCallback(extras: Bundle): Boolean {
        // Returns false when detached or when the provider call throws; a null reply from the
        // server still counts as sent.
        val context = context ?: return false
        return runCatching {
            context.contentResolver.call(serverUri, METHOD_RUN_CALLBACK, clientName, extras)
            true
        }.onFailure { Log.w(TAG, "runCallback of $clientName failed: $it") }.getOrDefault(false)
    }

    companion object {
        private const val TAG = "ClientProxy"
        const val METHOD_PULL_COMMAND = "pullCommand"
        const val METHOD_RUN_CALLBACK = "runCallback"
        const val KEY_COMMANDS = "commands"
        const val KEY_METHOD_TYPE = "methodType"
        const val KEY_CALLBACK_ID = "callbackId"
        const val KEY_CALLBACK_ID_LIST = "callbackIdList"
        const val KEY_DATA = "data"

        /**
         * One HandlerThread, started on first use, runs the observers and first pulls of every
         * proxy that ClientChannel attaches.
         */
        internal val handler: Handler by lazy { Handler(HandlerThread("channel_client").apply { start() }.looper) }
    }
}
