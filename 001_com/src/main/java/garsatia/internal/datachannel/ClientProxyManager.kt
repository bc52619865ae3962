/*
 * Creates and caches one ClientProxy per entrance type for talking to the remote side. initServer
 * must run first: it stores the host's ContextProxy, opens the ServerChannel and only then creates
 * serverBusiness. Until both the context and serverBusiness exist, lookups return null and cache
 * nothing, so a later lookup tries again. The ClientConfig used depends on UmsSupport and
 * UmsLiteChecker. destroyAllClientProxies tears down every cached proxy and empties the cache.
 */
package garsatia.internal.datachannel

import android.content.Context
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.channel.server.ServerChannel
import logging.LogLevelHolder
import util.UmsLiteChecker
import util.UmsSupport
import garsatia.app.bean.Entrance
import card.click.ContextProxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Remote client [ClientProxy] creator and manager
 * 与远端进行通信的client端proxy管理器
 */
class ClientProxyManager(
    val entrance: Entrance
) {
    private val lock = Any()
    /**
     * Claimed once by initServer's compare-and-set and set back to false when opening the channel
     * throws, so a later initServer call can run again.
     */
    private val initialized = AtomicBoolean(false)
    var serverBusiness: IServerBusiness? = null
        private set

    /**
     * Null until initServer runs; channel setup and proxy creation both give up while it is null.
     */
    @Volatile
    private var contextProxy: ContextProxy? = null

    /**
     * A cached proxy is returned without locking. Otherwise the proxy is created under the map's
     * monitor, and the key is checked again there, so two threads asking for the same type create
     * at most one proxy. The result is null when creation fails, for example before initServer has
     * run.
     */
    fun getClientProxyByEntrance(entrance: Entrance): ClientProxy? {
        if (this.clientProxies.containsKey(entrance.entranceType)) {
            return this.clientProxies[entrance.entranceType]
        }
        synchronized(this.clientProxies) {
            if (!this.clientProxies.containsKey(entrance.entranceType)) {
                val clientProxy = createClientProxy(entrance)
                if (clientProxy != null) {
                    this.clientProxies[entrance.entranceType] = clientProxy
                    LogLevelHolder.d(
                        TAG,
                        "getClientProxyByEntrance,no cache,$entrance create a new clientProxy${clientProxy}and save to cache = $clientProxies"
                    )
                } else {
                    LogLevelHolder.e(
                        TAG,
                        "getClientProxyByEntrance,createClientProxyByEntrance return null."
                    )
                }
            } else {
                LogLevelHolder.d(
                    TAG,
                    "getClientProxyByEntrance already created by other thread,map = $clientProxies"
                )
            }
        }
        // Read again after the lock, so this returns a proxy stored by another thread, or null
        // after a failed creation.
        return this.clientProxies[entrance.entranceType]
    }

    private val defaultConfig = ClientConfig(
        "com.coloros.assistantscreen",
        "com.coloros.assistantscreen.client.provider",
        "com.oplus.cardservice.interfaces.facade.CardComponentService",
        2
    )

    private val umsClientConfig = ClientConfig(
        "com.oplus.garsatia.ums",
        "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider",
        "com.oplus.garsatia.ums.cardservice.service.CardComponentService",
        3
    )

    /**
     * Built only on first use, with binder proxy disabled.
     */
    private val umsClientConfigLite = lazy {
        ClientConfig(
            "com.oplus.garsatia.ums",
            "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider",
            "com.oplus.garsatia.ums.cardservice.service.CardComponentService",
            2,
            enableBinderProxy = false
        )
    }

    /**
     * Keyed by Entrance.entranceType, so entrances sharing a type share one proxy;
     * destroyAllClientProxies maps the keys back with Entrance.findByType.
     */
    private val clientProxies = ConcurrentHashMap<Int, ClientProxy>()

    /**
     * 该方法使用时需要外部加锁，确保缓存和返回值的原子性
     */
    private fun createClientProxy(entrance: Entrance): ClientProxy? {
        // Both guards return null without touching the cache; the caller logs this and stores
        // nothing.
        if (this.contextProxy?.getContext() == null) {
            LogLevelHolder.w(
                TAG,
                "createClientProxyByEntrance return null,because context is null."
            )
            return null
        }
        if (this.serverBusiness == null) {
            LogLevelHolder.w(
                TAG,
                "createClientProxyByEntrance return null,because serverBusiness is null."
            )
            return null
        }

        val isUmsLite = UmsSupport.isUmsLite(this.contextProxy!!.getContext())
        // If the device is not UMS lite, defaultConfig is used. UMS lite with a passing
        // UmsLiteChecker gives the lite config, and UMS lite with a failing check falls back to
        // umsClientConfig.
        val clientConfig: ClientConfig =
            if (isUmsLite)
            {
                if (UmsLiteChecker.check(this.contextProxy?.getContext())) {
                    LogLevelHolder.i(
                        TAG,
                        "createClientProxyByEntrance,create client proxy with ums lite config."
                    )
                    umsClientConfigLite.value
                } else {
                    umsClientConfig
                }
            } else {
                defaultConfig
            }

        // The proxy is created under the entrance's clientName, the same name
        // destroyAllClientProxies later passes to destroyClientProxy.
        val clientProxy = this.serverBusiness?.createClientProxy(entrance.clientName, clientConfig)
        LogLevelHolder.d(
            TAG,
            "createClientProxyByEntrance done,entrance = $entrance,config = $clientConfig,clientProxy = $clientProxy"
        )
        return clientProxy
    }

    /**
     * 销毁所有 client proxy 并清空缓存
     */
    fun destroyAllClientProxies() {
        LogLevelHolder.d(TAG, "destroyAllClientProxy begin,init state = ${this.clientProxies}")
        // Without serverBusiness the method returns early and the cache is kept, not cleared.
        if (this.serverBusiness == null) {
            LogLevelHolder.d(
                TAG,
                "destroyAllClientProxy error,serverBusiness is null."
            )
            return
        }
        this.clientProxies.entries.forEach {
            val entrance = Entrance.findByType(it.key)
            val result = serverBusiness?.destroyClientProxy(entrance.clientName)
            LogLevelHolder.d(
                TAG,
                "destroyAllClientProxy done,result = $result,entrance = $entrance"
            )
        }
        // Cleared only after every destroy call, so the next lookup creates fresh proxies.
        this.clientProxies.clear()
    }

    /**
     * Hands the manager the host's context once: opens the host's server channel and the business
     * server under the entrance's provider authority, through which the client proxies are created.
     */
    fun initServer(contextProxy: ContextProxy) {
        // Only the first call goes on; repeated or concurrent calls log and return without
        // replacing the context.
        if (!initialized.compareAndSet(false, true)) {
            LogLevelHolder.w(TAG, "initServer, already initialized, entrance = $entrance")
            return
        }
        this.contextProxy = contextProxy
        // Stored in the companion, and set even if opening the channel fails.
        applicationContext = contextProxy.getContext().applicationContext
        initServerChannel()
        // initServerChannel resets the flag when initChannel throws, so serverBusiness is created
        // only after the channel opened successfully.
        if (!initialized.get()) {
            return
        }
        serverBusiness = ServerChannel.createBusinessServer(entrance.providerAuthority)
    }

    internal fun initServerChannel() {
        if (this.contextProxy == null) {
            LogLevelHolder.w(TAG, "doInitServerChannel failed,contextProxy is null,should init first.")
            return
        }
        try {
            // A user context, when present, is used instead of the ContextProxy's own context to
            // open the channel.
            val userContext = this.contextProxy?.userContext
            if (userContext == null) {
                ServerChannel.initChannel(this.contextProxy!!.getContext())
                LogLevelHolder.d(TAG, "doInitServerChannel, initChannel success with normal context.")
            } else {
                ServerChannel.initChannel(userContext)
                LogLevelHolder.d(
                    TAG,
                    "doInitServerChannel, initChannel success with userContext, userId:${userContext.getUserId()}"
                )
            }
        } catch (t: Throwable) {
            LogLevelHolder.w(TAG, "doInitServerChannel failed,initChannel threw: $t")
            initialized.set(false)
        }
    }

    companion object {
        private const val TAG = "ClientProxyManager"

        var applicationContext: Context? = null
            private set

        @Volatile
        private var instance: ClientProxyManager? = null

        fun getInstance(entrance: Entrance): ClientProxyManager {
            // Double-checked locking on the companion with a volatile field: only the first call
            // constructs the manager, and later calls return that same instance.
            return instance ?: synchronized(this) {
                instance ?: ClientProxyManager(entrance).also {
                    instance = it
                    LogLevelHolder.d(TAG, "getInstance entrance:$entrance")
                }
            }
        }
    }
}
