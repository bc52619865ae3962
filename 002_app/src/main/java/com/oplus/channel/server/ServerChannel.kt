/*
 * Sets up dependency injection once per process and keeps one IServerImpl per server authority.
 * initChannel sets isInitialed and registers the Context, an optional IUserContext and the
 * IClientPuller factory. createBusinessServer then adds servers, which providers find through
 * getServerProviderByAuthority. destroyServer destroys every server, clears the injection registry
 * and resets the flag, so initChannel can run again. Every mutating method synchronizes on
 * serverMap, while lookups read the concurrent map directly.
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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ServerChannel {

    const val TAG = "ServerChannel"

    val seqInt = AtomicInteger(1)

    private val serverMap = ConcurrentHashMap<String, IServerImpl>()

    private val isInitialed = AtomicBoolean(false)

    var systemApiClient: SystemApiClient? = null
        private set

    fun initChannel(
        context: Context, systemApiClient: SystemApiClient? = null
    ) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by Context")
            // A second call does nothing, and the flag stays true even when initChannelWithContext
            // logs a failure, because that method catches its own errors.
            if (isInitialed.compareAndSet(false, true)) {
                initChannelWithContext(systemApiClient, context)
            }
        }
    }

    fun initChannel(
        userContext: IUserContext, systemApiClient: SystemApiClient? = null
    ) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by IUserContext")
            runCatching {
                // The flag is already true if the injection below throws, so the retry in
                // onFailure runs without checking it again, and any failure of the retry is
                // discarded.
                if (isInitialed.compareAndSet(false, true)) {
                    injectSingleInstance<IUserContext> { userContext }
                    initChannelWithContext(systemApiClient, userContext.context)
                }
            }.onFailure { e ->
                // Retry the injection once, then report the original failure
                runCatching {
                    injectSingleInstance<IUserContext> { userContext }
                    initChannelWithContext(systemApiClient, userContext.context)
                }
                LogUtil.e(TAG, "initChannel e:${e.message}")
            }
        }
    }

    private fun initChannelWithContext(systemApiClient: SystemApiClient?, context: Context) {
        // Callers already hold this monitor, and taking it again is allowed because JVM locks are
        // reentrant.
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannelWithContext")
            runCatching {
                this.systemApiClient = systemApiClient
                injectSingleInstance<Context> { context }
                // Arguments arrive in the order IServerImpl.createClientProxy passes them:
                // authority, client name, config. A mismatch surfaces as a ClassCastException at
                // these casts.
                injectFactory<IClientPuller> { (serverAuthority, clientName, config) ->
                    LogUtil.i(TAG, "initChannelWithContext,factory<IClientPuller>")
                    PullerFactory.createPuller(serverAuthority as String, clientName as String, config as ClientConfig)
                }
                AsyncCallExecutor.INSTANCE.run(TAG) {
                    LogUtil.registerDebugContentObserver(context)
                }
            }.onFailure {
                LogUtil.e(TAG, "initChannelWithContext e:${it.message}")
            }
        }
    }

    fun createBusinessServer(serverAuthority: String): IServerBusiness {
        synchronized(serverMap) {
            // A duplicate authority throws here, whereas IServerImpl.createClientProxy returns the
            // existing proxy; isInitialed is not checked.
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
        synchronized(serverMap) {
            LogUtil.i(TAG, "destroyBusinessServer, serverAuthority=$serverAuthority")
            val result = serverMap.remove(serverAuthority)?.apply {
                destroy()
            }
            return result != null
        }
    }

    fun destroyServer() {
        synchronized(serverMap) {
            // Only an initialized channel is torn down, and the flag is cleared first, so a
            // repeated call only logs a warning.
            if (isInitialed.compareAndSet(true, false)) {
                LogUtil.i(TAG, "destroyServer")
                WorkHandler.getInstance().quitSafely()
                // Copying the keys lets destroyBusinessServer remove entries, each of which
                // destroys its client proxies, while the loop walks a fixed list.
                serverMap.keys().toList().forEach {
                    destroyBusinessServer(it)
                }
                ServerDI.destroy()
            } else LogUtil.w(TAG, "destroyServer, not need to destroy")
        }
    }

    fun getServerProviderByAuthority(serverAuthority: String): IServerProvider? {
        // Read without the lock; null means the authority was never created or has already been
        // destroyed.
        val server = serverMap[serverAuthority]
        if (server == null) {
            LogUtil.d(
                TAG,
                "getServerProviderByAuthority, server == null, serverAuthority=$serverAuthority, serverMap=${serverMap.keys()}, $serverMap"
            )
        }
        return server
    }

    /**
     * Returns the live flag object rather than its value, so callers see later changes.
     */
    fun isChannelInitialed(): AtomicBoolean = isInitialed
}
