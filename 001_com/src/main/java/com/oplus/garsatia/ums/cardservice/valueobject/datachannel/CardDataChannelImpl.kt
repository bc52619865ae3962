/*
 * Connects card UI requests to a client proxy built from the card creator's configuration. loadUi
 * registers a CardObserver under a key made from the card type, index and host id, and returns one
 * PublishSubject per card. clearUi unregisters that observer and drops both map entries. updateUi
 * encodes an action as protobuf or JSON, according to the config's protocol, and sends it through
 * the proxy. When the creator has no config, loadUi records statistics and asks a
 * CardCheckListener to check the card, passing a CardFetchCallback that holds this channel.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import android.content.Context
import com.oplus.channel.server.api.IChannelStatisticsCallBack
import com.oplus.channel.server.statistics.PullDataManager
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardUiProvider
import com.oplus.garsatia.ums.cardservice.domain.ClientProxyFactory
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.ums.card.configuration.CardCheckListener
import com.oplus.ums.card.configuration.CardConfigManager
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class CardDataChannelImpl(private val cardCreator: CardCreator) : CardUiProvider, KoinComponent {

    companion object {
        private const val TAG = "CardDataChannelImpl"
    }

    /**
     * Resolved lazily through Koin on first access. A client proxy is created from the current
     * config on every call and is not cached here.
     */
    private val clientProxyProvider: Lazy<ClientProxyFactory> = inject()

    /**
     * Entries are added only in loadUi and removed only in clearUi, so repeated loadUi calls for
     * one card share the same subject.
     */
    internal val subjectMap =
        mutableMapOf<CardIdentify, PublishSubject<UIData>>()  //存放每个card和UI的映射
    /**
     * Keeps the exact CardObserver instance given to observe, so clearUi can pass that same
     * instance to unObserve. A second loadUi for the same card overwrites the earlier entry.
     */
    private val observerMap = mutableMapOf<CardIdentify, (ByteArray) -> Unit>()

    private val statisticsCallBack: Lazy<IChannelStatisticsCallBack> = inject()

    /**
     * For example, cardType 3, cardIndex 7 and hostId h give "card:3&7&h". updateUi registers pull
     * data under this same key, so both must build it identically.
     */
    private fun cardKey(cardIdentify: CardIdentify) =
        "card:${cardIdentify.cardType}&${cardIdentify.cardIndex}&${cardIdentify.hostId}"

    override fun loadUi(cardIdentify: CardIdentify, paramData: ByteArray?): PublishSubject<UIData> {
        CardStatistics.recordEvent(120, null, cardIdentify.toIdentityKey())
        val hostCardConfig = cardCreator.config
        DebugLog.d(TAG, "${cardIdentify.toDisplayName()} requestEstablishCardObservable, cardConfig=$hostCardConfig")
        // A null config skips registration entirely, but a subject is still created and returned
        // below.
        if (hostCardConfig != null) {
            val clientProxy = clientProxyProvider.value.createClientProxy(hostCardConfig)
            val dataKey = cardKey(cardIdentify)
            val cardObserver =
                CardObserver(
                    cardIdentify,
                    hostCardConfig,
                    this
                )
            observerMap[cardIdentify] = cardObserver
            clientProxy.observe(
                dataKey,
                paramData,
                cardObserver,
                false,
                cardIdentify.toDisplayName(),
            )
            CardStatistics.recordEvent(130, null, cardIdentify.toIdentityKey())
        } else {
            // 统计发布配置未上报导致的卡片注册失败
            CardStatistics.recordIfPublishConfigurationNotUpload(cardIdentify)?.let {
                DebugLog.d(TAG, it)
            }
            PublishConfigurationTrackUtil.buildPublishTrackKey(cardIdentify.hostId)?.let {
                DebugLog.d(TAG, it)
            }
            issueCardConfiguration(cardIdentify)
        }
        // 每个Card对应一个subject
        if (subjectMap[cardIdentify] == null) {
            // Created only when absent, so existing subscribers keep their subject across repeated
            // loadUi calls.
            subjectMap[cardIdentify] = PublishSubject.create<UIData>()
        }
        return subjectMap[cardIdentify]!!
    }

    override fun clearUi(cardIdentify: CardIdentify) {
        val identityKey = cardIdentify.toIdentityKey()
        CardStatistics.recordEvent(920, null, identityKey)
        // True when CardConfigManager holds a config for this card type. The value is passed to
        // unObserve.
        val shouldForceFetch =
            cardObserverStore.value.getCardConfig(cardIdentify.cardType) != null
        DebugLog.d(
            TAG,
            "${cardIdentify.toDisplayName()} unObserveCardObservable, shouldForceFetch=$shouldForceFetch"
        )
        val hostCardConfig = cardCreator.config
        if (hostCardConfig != null) {
            val cardClientProxy =
                clientProxyProvider.value.createClientProxy(hostCardConfig)
            // If loadUi never stored an observer for this card, unObserve is not called and the
            // second statistics event is not recorded.
            observerMap[cardIdentify]?.let {
                cardClientProxy.unObserve(
                    it,
                    shouldForceFetch
                )
                CardStatistics.recordEvent(921, null, identityKey)
            }
        }
        // Both entries are removed even when the config is null, so the next loadUi creates a
        // fresh subject.
        subjectMap.remove(cardIdentify)
        observerMap.remove(cardIdentify)
    }

    override fun updateUi(
        cardIdentify: CardIdentify,
        action: Int,
        extras: Map<String, String>?,
        shouldForceFetch: Boolean,
        shouldNotify: Boolean,
    ) {
        // Null extras skip step recording. A missing "life_circle" key is recorded as an empty
        // string.
        extras?.let {
            CardStatistics.recordCardStep(
                cardIdentify,
                extras["life_circle"] ?: "",
                5,
            )
        }
        val cardConfig = cardCreator.config
        val desc = cardIdentify.toDisplayName()
        val protocol = cardConfig?.protocol
        DebugLog.d(
            TAG,
            "$desc requestCardAction, action = $action, extras = $extras, protocol=$protocol," +
                    " shouldForceFetch=$shouldForceFetch, shouldNotify=$shouldNotify"
        )
        // Without a config, only a warning is logged and nothing is sent.
        if (cardConfig != null) {
            val cardClientProxy = clientProxyProvider.value.createClientProxy(cardConfig)
            val protocol = cardConfig.protocol
            val hostId = cardIdentify.hostId
            val cardIndex = cardIdentify.cardIndex
            val cardType = cardIdentify.cardType
            // Protocol 1 gives protobuf bytes and protocol 2 gives JSON bytes. Any other value
            // yields null, and then nothing is registered or requested.
            val paramData =
                when (protocol) {
                    // protobuf
                    1 -> {
                        val cardActionProto =
                            CardActionProto
                                .newBuilder()
                                .setCardType(cardType)
                                .setCardId(cardIndex)
                                .setHostId(hostId)
                                .setAction(action)
                                .putAllParam(extras ?: emptyMap())
                                .build()
                        DebugLog.i(TAG, "$desc requestCardAction: cardActionProto = $cardActionProto")
                        cardActionProto.toByteArray()
                    }
                    // json
                    2 -> {
                        // For example, action 4 with extras {a=b} produces
                        // {"cardType":…,"cardId":…,"hostId":…,"action":4,"param":{"a":"b"}}. Note
                        // that cardIndex is sent under the name cardId.
                        val cardActionJson = JSONObject()
                        val param = JSONObject()
                        extras?.let {
                            for (entry in extras.entries) {
                                param.put(entry.key, entry.value)
                            }
                        }
                        cardActionJson.put("cardType", cardType)
                        cardActionJson.put("cardId", cardIndex)
                        cardActionJson.put("hostId", hostId)
                        cardActionJson.put("action", action)
                        cardActionJson.put("param", param)
                        DebugLog.i(TAG, "$desc requestCardAction: cardActionJson = $cardActionJson")
                        // Kotlin's toByteArray uses UTF-8 by default.
                        cardActionJson.toString().toByteArray()
                    }
                    else -> {
                        null
                    }
                }
            // With extras {a=b} this gives "desc, extra = [b]". With null extras it gives "desc,
            // extra = null".
            val content = "$desc, ${"extra = ${extras?.values}"}".toString()
            if (paramData != null) {
                // The statistics callback is registered again on every request, before the pull
                // data is registered and the request is sent.
                PullDataManager.registerStatisticsCallBack(statisticsCallBack.value)
                // Uses the same key that loadUi passed to observe, so the pull data matches the
                // observed card.
                PullDataManager.registerOrRemovePullData(
                    cardKey(cardIdentify),
                    extras,
                    paramData,
                    cardConfig.protocol
                )
                cardClientProxy.request(paramData, shouldForceFetch, content, shouldNotify)
                // This second step record follows the request and is made only when the payload
                // was built.
                extras?.let {
                    CardStatistics.recordCardStep(
                        cardIdentify,
                        extras["life_circle"] ?: "",
                        6,
                        context.value
                    )
                }
            }
        } else {
            DebugLog.w(TAG, "$desc requestCardAction, action = $action, cardConfig is null")
        }
    }

    private val cardObserverStore: Lazy<CardConfigManager> = inject()

    /**
     * Used only when recording the step after a request.
     */
    private val context: Lazy<Context> = inject()

    private val cardConfigFetcher: Lazy<CardCheckListener> = inject()

    /**
     * 发布平台配置未上报时，请求获取card配置
     */
    private fun issueCardConfiguration(cardIdentify: CardIdentify) {
        // The check uses the creator's card type rather than the identity's. The callback receives
        // this channel.
        cardConfigFetcher.value.checkCard(
            cardCreator.cardType,
            CardFetchCallback(
                this
            )
        )
    }
}
