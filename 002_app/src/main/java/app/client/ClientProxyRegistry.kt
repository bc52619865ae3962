package app.client

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.CardInfo
import garsatia.app.bean.Entrance
import garsatia.internal.datachannel.ClientProxyManager
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The card host's channel proxies to the app's card service, one per entrance. The host hands in
 * the channel server business of its own server provider; each proxy is created on first use with
 * the app's client provider as the client. A host that opened its server through the card SDK
 * (`ClientProxyManager`) hands nothing in: the SDK's proxy of its entrance is used.
 */
object ClientProxyRegistry {
    private const val TAG = "ClientProxyRegistry"

    private val proxies = ConcurrentHashMap<Int, CardClientProxy>()

    @Volatile
    private var serverBusiness: IServerBusiness? = null

    @Volatile
    private var clientConfig = ClientConfig(
        "com.oplus.garsatia.ums",
        "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider",
        "com.oplus.garsatia.ums.cardservice.service.CardComponentService",
        3,
    )

    fun init(serverBusiness: IServerBusiness, config: ClientConfig? = null) {
        this.serverBusiness = serverBusiness
        config?.let { clientConfig = it }
    }

    fun clientName(entrance: Int) = "seedling_client_$entrance"

    fun getProxy(entrance: Int): CardClientProxy? {
        proxies[entrance]?.let { return it }
        val business = serverBusiness ?: run {
            // A host that opened its channel server through the card SDK: the SDK's proxy of its entrance
            val host = Entrance.findByType(entrance)
            ClientProxyManager.applicationContext?.let { ClientProxyManager.getInstance(host).getClientProxyByEntrance(host) }
                ?.let { return proxies.getOrPut(entrance) { CardClientProxy(it) } }
            SDPLog.w(TAG, "getProxy($entrance): no server business handed in yet")
            return null
        }
        return synchronized(proxies) {
            proxies[entrance] ?: runCatching {
                CardClientProxy(business.createClientProxy(clientName(entrance), clientConfig))
            }.onFailure {
                SDPLog.e(TAG, "getProxy($entrance) failed: ${it.message}")
            }.getOrNull()?.also { proxies[entrance] = it }
        }
    }

    fun release() {
        serverBusiness?.let { business -> proxies.keys.forEach { business.destroyClientProxy(clientName(it)) } }
        proxies.clear()
        serverBusiness = null
    }

    /** A channel proxy as the card SDK calls it: observations carry their JSON parameters as bytes. */
    class CardClientProxy(private val proxy: ClientProxy) {
        fun observe(callbackId: String, params: JSONObject?, cardInfo: CardInfo?, observer: (ByteArray) -> Unit) {
            proxy.observe(callbackId, params?.toString()?.toByteArray(), observer, false, cardInfo?.serviceId)
        }

        fun unObserve(observer: (ByteArray) -> Unit, shouldForceFetch: Boolean) {
            proxy.unObserve(observer, shouldForceFetch)
        }

        fun request(content: ByteArray, needResponse: Boolean, identity: String, requestId: String? = null) {
            proxy.request(content, needResponse, requestId ?: identity)
        }
    }
}
