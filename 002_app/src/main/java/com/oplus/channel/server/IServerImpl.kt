/*
 * Keeps one ClientProxy per client name for a single server authority and routes provider calls to
 * the right proxy. createClientProxy builds each proxy with an IClientPuller from the injected
 * factory, so ServerChannel's initialization must have registered that factory first.
 * destroyClientProxy and destroy tear proxies down. Creation and removal serialize on clientMap,
 * while getCommandList, pullCommand and runCallback read the map without locking and do nothing
 * for unknown names. A volatile idle value switches between -1 and 0.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command
import com.oplus.channel.server.provider.IServerProvider
import com.oplus.channel.server.utils.DIValue
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import java.util.concurrent.ConcurrentHashMap

internal class IServerImpl(private val serverAuthority: String) : IServerBusiness(),
    IServerProvider {

    /**
     * Starts at -1, the same value markIdle writes; volatile so that a change made on one thread
     * is seen by readers on another.
     */
    @Volatile
    private var _idleState = -1

    private val clientMap = ConcurrentHashMap<String, ClientProxy>()

    override fun getIdleState() = _idleState

    override fun markIdle() {
        _idleState = -1
    }

    override fun unMarkIdle() {
        _idleState = 0
    }

    override fun createClientProxy(
        clientName: String, config: ClientConfig, handler: ICommandHandler?
    ): ClientProxy {
        LogUtil.d(
            TAG,
            "createClientProxy clientName = [${clientName}], config = [${config}]"
        )
        synchronized(clientMap) {
            // A repeated name returns the existing proxy, and the new config and handler are
            // ignored.
            if (clientMap.containsKey(clientName)) {
                LogUtil.e(
                    TAG,
                    "createClientProxy error! We've created it ! clientName = [${clientName}],"
                )
                return clientMap[clientName]!!
            }
            LogUtil.i(
                TAG,
                "createClientProxy,injectFactory<IClientPuller>,serverAuthority:$serverAuthority,clientName = [${clientName}], config = [${config}]"
            )
            // The three arguments reach the factory registered in
            // ServerChannel.initChannelWithContext, which destructures them in this order and
            // casts each one, so the order and types here must match.
            val puller: IClientPuller by injectFactory(
                serverAuthority,
                clientName,
                config
            )
            return ClientProxyImpl(clientName, puller, config, handler).also {
                clientMap[clientName] = it
            }
        }
    }

    override fun destroyClientProxy(clientName: String): Boolean {
        synchronized(clientMap) {
            LogUtil.i(TAG, "destroyClientProxy, clientName=$clientName")
            return clientMap.remove(clientName)?.apply { destroy() } != null
        }
    }

    fun destroy() {
        // The keys are copied to a list before any removal; the nested destroyClientProxy call can
        // take the same monitor again because JVM locks are reentrant.
        synchronized(clientMap) {
            LogUtil.i(TAG, "destroy")
            clientMap.keys().toList().forEach {
                destroyClientProxy(it)
            }
        }
    }

    override fun getCommandList(clientName: String): List<Command> {
        val clientProxy: ClientProxy? = clientMap[clientName]
        LogUtil.i(TAG, "getCommandList, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.getCommandList() ?: emptyList()
    }

    override fun pullCommand(clientName: String): List<Command> {
        val clientProxy: ClientProxy? = clientMap[clientName]
        LogUtil.i(TAG, "pullCommand, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.pullCommand() ?: emptyList()
    }

    override fun runCallback(clientName: String, callbackId: String, data: ByteArray) {
        val clientProxy: ClientProxy? = clientMap[clientName]
        LogUtil.i(TAG, "runCallback, clientName=$clientName, clientProxy=$clientProxy")
        clientProxy?.runCallback(callbackId, data)
    }

    companion object {
        const val TAG = "IServerImpl"
    }
}
