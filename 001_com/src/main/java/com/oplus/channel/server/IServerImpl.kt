/*
 * Keeps one client proxy per client name for a single server authority, and routes pull,
 * command-list and callback requests to the matching proxy. Creating and removing proxies holds
 * the map's lock, so a name cannot gain a second proxy here. Lookups read the concurrent map
 * without that lock and return an empty list, or do nothing, when the name has no proxy. Each new
 * proxy gets a puller built by a factory from the authority, client name and config. The idle flag
 * is written by markIdle and unMarkIdle and read by getIdleState.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command
import com.oplus.channel.server.provider.IServerProvider
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.injectFactory
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class IServerImpl(private val serverAuthority: String): IServerBusiness(), IServerProvider {

    @Volatile
    private var _idleState = -1

    companion object {
        const val TAG = "IServerImpl"
    }

    private val clientMap = ConcurrentHashMap<String, ClientProxy>()

    override fun createClientProxy(clientName: String, config: ClientConfig, commandHandler: ICommandHandler?): ClientProxy {
        LogUtil.d(TAG, "createClientProxy clientName = [" + clientName + "], config = [" + config + "]")
        // The check and the insert share one lock, so two concurrent calls for the same name get
        // the same proxy; a repeat call returns the existing proxy and ignores its new config and
        // handler.
        synchronized(clientMap) {
            if (clientMap.containsKey(clientName)) {
                LogUtil.e(TAG, "createClientProxy error! We've created it ! clientName = [" + clientName + "],")
                return clientMap[clientName]!!
            }
            LogUtil.i(TAG, "createClientProxy,injectFactory<IClientPuller>,serverAuthority:" + serverAuthority +
                    ",clientName = [" + clientName + "], config = [" + config + "]")
            // The factory receives authority, client name and config in that order, matching the
            // indexes the IClientPuller factory reads in ServerChannel.
            val puller: IClientPuller by injectFactory(serverAuthority, clientName, config)
            return ClientProxyImpl(clientName, puller, config, commandHandler).also {
                clientMap[clientName] = it
            }
        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        synchronized(clientMap) {
            LogUtil.i(TAG, "destroy")
            // The keys are copied first because destroyClientProxy removes entries during the
            // loop; re-entering the same monitor there does not block.
            val keys = Collections.list(clientMap.keys())
            keys.forEach { clientName ->
                destroyClientProxy(clientName)
            }
        }
    }

    override fun destroyClientProxy(clientName: String): Boolean {
        return synchronized(clientMap) {
            LogUtil.i(TAG, "destroyClientProxy, clientName=" + clientName)
            // The proxy is removed before it is destroyed, so lookups stop finding it; an unknown
            // name returns false.
            clientMap.remove(clientName)?.let {
                it.destroy()
                return@destroyClientProxy true
            }
            return@destroyClientProxy false
        }
    }

    override fun getCommandList(clientName: String): List<Command> {
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "getCommandList, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.getCommandList() ?: emptyList()
    }

    override fun getIdleState(): Int = _idleState

    override fun markIdle() {
        _idleState = -1
    }

    override fun pullCommand(clientName: String): List<Command> {
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "pullCommand, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.pullCommand() ?: emptyList()
    }

    override fun runCallback(clientName: String, callbackId: String, data: ByteArray) {
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "runCallback, clientName=$clientName, clientProxy=$clientProxy")
        // A callback for an unknown client is silently dropped.
        clientProxy?.runCallback(callbackId, data)
    }

    override fun unMarkIdle() {
        _idleState = 0
    }
}
