package com.oplus.channel.client

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * The clients of this process by server authority and client name. They start pulling once the
 * channel has a context (ChannelClientProvider gives it when it is created).
 */
object ClientChannel {
    private const val TAG = "ClientChannel"
    private val clients = ConcurrentHashMap<String, ClientProxy>()

    @Volatile
    private var context: Context? = null

    val batchClientProxy = BatchClientProxy()

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
        clients.values.forEach { it.attach(this.context!!, ClientProxy.handler) }
    }

    fun initClientImpl(serverAuthority: String, clientName: String, client: IClient) {
        Log.i(TAG, "initClientImpl $serverAuthority $clientName")
        val proxy = ClientProxy(serverAuthority, clientName, client)
        clients.put(key(serverAuthority, clientName), proxy)?.detach()
        context?.let { proxy.attach(it, ClientProxy.handler) }
    }

    fun releaseClientImpl(serverAuthority: String, clientName: String) {
        Log.i(TAG, "releaseClientImpl $serverAuthority $clientName")
        clients.remove(key(serverAuthority, clientName))?.detach()
    }

    /** the clients registered under this name, whatever their server */
    fun clientsNamed(clientName: String): List<ClientProxy> = clients.values.filter { it.clientName == clientName }

    /** the clients registered under this name whose server is provided by an app of [uid] */
    fun clientsNamed(clientName: String, uid: Int): List<ClientProxy> {
        val packageManager = context?.packageManager ?: return emptyList()
        val packages = packageManager.getPackagesForUid(uid).orEmpty()
        return clientsNamed(clientName).filter { packageManager.resolveContentProvider(it.serverAuthority, 0)?.packageName in packages }
    }

    internal fun allClients(): Collection<ClientProxy> = clients.values

    private fun key(serverAuthority: String, clientName: String) = "$serverAuthority/$clientName"

    /**
     * Answers several observations with one piece of data.
     */
    class BatchClientProxy {
        /**
         * Sends data to the server of each client that observes some of callbackIds; true when
         * every id found its server.
         */
        fun batchCallback(entranceKey: String, callbackIds: List<String>, data: ByteArray): Boolean {
            val remaining = callbackIds.toMutableSet()
            var sent = true
            allClients().forEach { proxy ->
                val ids = callbackIds.filter { it in proxy.observedIds }
                if (ids.isNotEmpty()) {
                    sent = proxy.runCallback(ids, data) && sent
                    remaining.removeAll(ids.toSet())
                }
            }
            Log.d(TAG, "batchCallback $entranceKey ${callbackIds.size} ids, unknown=${remaining.size}")
            return sent && remaining.isEmpty()
        }
    }
}
