package garsatia.internal.datachannel

import logging.LogLevelHolder.info
import logging.LogLevelHolder
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import card.click.ContextProxy
import java.util.concurrent.ConcurrentHashMap
import com.google.protobuf.nano.MessageNano
import garsatia.app.SuperChannelManager
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.SuperChannelInfo
import org.json.JSONObject

@PublishedApi
internal class ServiceManagerProxy(
    @PublishedApi internal val contextProxy: ContextProxy,
    @PublishedApi internal val configuration: Configuration,
) {
    /**
     * The lookup runs once, on first access, and never in render mode, so a render-mode proxy
     * always has a null manager and never consults the provider.
     */
    private val clientProxyManagerLazy: Lazy<ClientProxyManager?> = lazy {
        if (configuration.mode != Mode.RENDER) {
            ClientProxyManager.getInstance(configuration.entrance)
        } else {
            LogLevelHolder.info(
                "ServiceManagerProxy",
                ",clientProxyManager return null because mode = Mode.RENDER "
            )
            null
        }
    }

    @PublishedApi
    internal val clientProxyManager by clientProxyManagerLazy

    /**
     * Keyed by strings such as those from buildCallbackKey; values are untyped, so callers cast on
     * retrieval.
     */
    @PublishedApi
    internal val callbackMap = mutableMapOf<String, Any>()

    /** The byte callbacks that observe the cards' UI data on the card service's channel, by observer key. */
    val observeMap = ConcurrentHashMap<String, (ByteArray) -> Unit>()

    /** A card's observer key: the same for its normal and its super channel. */
    fun getObserverKey(callbackId: String): String = buildCallbackKey(callbackId)

    /**
     * Observes a card's UI data on the card service's channel of its entrance, and also on the card's
     * super channel through the business server of [superChannelBusiness]; both are keyed by one
     * observer key, under which the destroy and replace steps find them again.
     */
    suspend fun <T : MessageNano> observeWithCallbackId(
        callbackId: String,
        cb: (T) -> Unit,
        params: JSONObject?,
        cardViewInfo: CardViewInfo,
        superChannelBusiness: ServiceManagerProxy?,
        cardUniqueKey: String,
    ) {
        val observerKey = getObserverKey(callbackId)
        val callback = ObserveByByteWithObserverKeyCallback(
            cardUniqueKey, observerKey, ObserveWithCallbackIdCallback(this, cardUniqueKey, cb)
        )
        observeMap[observerKey] = callback
        val clientProxy = clientProxyManager?.getClientProxyByEntrance(cardViewInfo.entrance)
        if (clientProxy == null) {
            LogLevelHolder.logError("ServiceManagerProxy", "$cardUniqueKey,observeWithCallbackId failed,clientProxy is null,callbackId = $callbackId")
        }
        clientProxy?.observe(callbackId, params.toString().toByteArray(Charsets.UTF_8), callback, true)
        SuperChannelManager.observeBySuperChannel(
            callbackId,
            observerKey,
            cb,
            SuperChannelInfo(cardViewInfo, superChannelBusiness?.clientProxyManager?.serverBusiness, params),
            cardUniqueKey
        )
    }
}
