/*
 * Process-wide entry point that initialises the channel once, holds one business server per
 * authority, and tears everything down. Initialisation stores the system API client, registers the
 * Context (and, on one path, an IUserContext) as singletons, and registers the factory that
 * IServerImpl uses to build an IClientPuller for each client. Every change to the server map or
 * the init flag holds the map's lock. destroyServer undoes initialisation only if it happened and
 * clears the flag, so the channel can be initialised again. Lookups by authority read the map
 * without locking.
 */
package com.oplus.channel.server

import android.content.Context
import com.oplus.channel.server.factory.PullerFactory
import com.oplus.channel.server.factory.SystemApiClient
import com.oplus.channel.server.provider.IServerProvider
import com.oplus.channel.server.utils.AsyncCallExecutor
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import com.oplus.channel.server.utils.WorkHandler
import com.oplus.channel.server.utils.injectFactory
import com.oplus.channel.server.utils.injectSingle
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ServerChannel {
    const val TAG = "ServerChannel"
    var systemApiClient: SystemApiClient? = null
        private set
    val seqInt = AtomicInteger(1)

    private val serverMap = ConcurrentHashMap<String, IServerImpl>()
    /**
     * Set by the first initChannel call and cleared by destroyServer.
     */
    val isChannelInitialed = AtomicBoolean(false)

    /**
     * 初始化Channel，注意尽可能在Channel被使用之前，最早的时间初始化
     */
    fun initChannel(context: Context, client: SystemApiClient? = null) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by Context")
            // compareAndSet turns later calls into no-ops, even when they pass a different context
            // or client.
            if (isChannelInitialed.compareAndSet(false, true)) {
                initChannelWithContext(client, context)
            }
        }
    }

    /**
     * 初始化Channel，注意尽可能在Channel被使用之前，最早的时间初始化
     */
    fun initChannel(userContext: IUserContext, client: SystemApiClient? = null) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by IUserContext")
            var resultFailError = kotlin.runCatching {
                if (isChannelInitialed.compareAndSet(false, true)) {
                    injectSingle<IUserContext> { userContext }
                    initChannelWithContext(client, userContext.context)
                }
            }.exceptionOrNull()
            // After a failure the flag is already true, so the retry skips compareAndSet and
            // re-runs injection and setup directly; a second failure is discarded, and only the
            // first error is logged.
            if (resultFailError != null) {
                // retry the injection once, ignoring a second failure
                kotlin.runCatching {
                    injectSingle<IUserContext> { userContext }
                    initChannelWithContext(client, userContext.context)
                }
                LogUtil.e(TAG, "initChannel e:" + resultFailError.message)
            }
        }
    }

    /**
     * 初始化Channel，注意尽可能在Channel被使用之前，最早的时间初始化
     */
    private fun initChannelWithContext(systemApiClient: SystemApiClient?, context: Context) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannelWithContext")
            // Errors are logged, not rethrown, so callers never see them and the init flag stays
            // true after a failed setup.
            val error = kotlin.runCatching {
                this.systemApiClient = systemApiClient
                injectSingle<Context> { context }
                // params must be authority String, client name String and ClientConfig in that
                // order; other types make the casts throw.
                injectFactory<IClientPuller> { params ->
                    LogUtil.i(TAG, "initChannelWithContext,factory<IClientPuller>")
                    PullerFactory.createPuller(params[0] as String, params[1] as String, params[2] as ClientConfig)
                }
                // Observer registration is handed to AsyncCallExecutor instead of being called
                // inline here.
                AsyncCallExecutor.INSTANCE.run("ServerChannel") {
                    LogUtil.registerDebugContentObserver(context)
                }
            }.exceptionOrNull()
            error?.let {
                LogUtil.e(TAG, "initChannelWithContext e:" + it.message)
            }
        }
    }

    fun createBusinessServer(serverAuthority: String): IServerBusiness {
        synchronized(serverMap) {
            // A duplicate authority throws, unlike createClientProxy, which hands back the
            // existing proxy.
            if (serverMap.containsKey(serverAuthority)) {
                throw IllegalStateException("cannot create a same name Server!")
            }
            LogUtil.i(TAG, "createBusinessServer, serverAuthority=$serverAuthority")
            return IServerImpl(serverAuthority).also {
                serverMap[serverAuthority] = it
            }
        }
    }

    fun destroyBusinessServer(serverAuthority: String): Boolean {
        return synchronized(serverMap) {
            LogUtil.i(TAG, "destroyBusinessServer, serverAuthority=$serverAuthority")
            // Removing the server destroys each of its client proxies; the result is true only if
            // the authority was registered.
            val iServerImpl = serverMap.remove(serverAuthority).also {
                it?.destroy()
            }
            iServerImpl != null
        }
    }

    fun destroyServer() {
        synchronized(serverMap) {
            if (isChannelInitialed.compareAndSet(true, false)) {
                LogUtil.i(TAG, "destroyServer")
                // The work handler is stopped before any server is destroyed.
                WorkHandler.getInstance().quitSafely()
                //清理Server
                val keys = Collections.list(serverMap.keys())
                keys.forEach { serverAuthority ->
                    destroyBusinessServer(serverAuthority)
                }
                // ServerDI is destroyed last, after every server has released its clients.
                ServerDI.destroy()
            } else {
                LogUtil.w(TAG, "destroyServer, not need to destroy")
            }
        }
    }

    fun getServerProviderByAuthority(serverAuthority: String): IServerProvider? {
        // Unknown authorities return null and log the map's current keys and entries at debug
        // level.
        val server = serverMap[serverAuthority]
        if (server == null) {
            LogUtil.d(TAG, "getServerProviderByAuthority, server == null" +
                    ", serverAuthority=$serverAuthority" +
                    ", serverMap=${serverMap.keys()}, ${serverMap.toList()}")
        }
        return server
    }

}
