/*
 * Serves card configuration lists to a channel client in two ways. observe subscribes to the
 * CardFacade event stream and, on each event, builds a filtered CardConfigInfoListProto from
 * CardConfigSource and pushes it to the callback. request answers a publish_configuration_list
 * action by rebuilding the list and sending it to the stored callback. Both paths lock on
 * configurationHolder, filter with the overridable shouldIncludeConfig, and compress their output
 * when support_data_compress is set. The hash recorded by observe gates request, so a pull is
 * answered only after a list has been built and accepted.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import android.content.Context
import com.google.protobuf.InvalidProtocolBufferException
import com.oplus.channel.client.ClientProxy
import com.oplus.channel.client.IClient
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardConfigInfoListProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationAction
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationObserverId
import com.oplus.garsatia.ums.cardservice.valueobject.model.toCardConfigInfoProto
import com.oplus.ums.card.common.CompressHelper
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.middle.request.ConfigHashUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 卡片配置下发策略父类.
 *
 * 职责:
 * - observe 后订阅配置变更, 并将配置列表推送给订阅方;
 *
 * - 收到 publish_configuration_list 请求后, 将本地的所有配置下发给请求方.
 */
open class CardConfigurationPolicy : IClient, KoinComponent {

    companion object {

        /**
         * 检查卡片配置是否为支持的卡片类型 (cardCfgType 不为 201).
         *
         * @param config 卡片配置数据模型实例.
         * @return true 如果卡片类型受支持, 否则为 false.
         */
        fun isSupportedCardType(config: CardConfig?): Boolean =
            if (config != null) {
                // If the extras fail to parse as JSON, the type falls back to 0 and the config
                // counts as supported. For example, {"cardCfgType":201} gives false and
                // {"cardCfgType":5} gives true.
                runCatching {
                    JSONObject(config.extras).optInt("cardCfgType", 0)
                }.getOrDefault(0) != 201
            } else {
                // A null config is never a supported type, so the default filter excludes it.
                false
            }
    }

    private val context: Context by inject()

    protected val configurationHolder: CardConfigSource by inject()

    /**
     * Supplies the events stream that observe subscribes to; every emitted event triggers a full
     * rebuild of the list.
     */
    private val subscriptionManager: CardFacade by inject()

    /**
     * 配置更新订阅信息
     */
    protected var subscription: Disposable? = null

    /**
     * 支持数据压缩标志
     */
    internal val supportDataCompressFlag = AtomicBoolean()

    /**
     * The hash of the last list that observe delivered; while it is null (none delivered yet),
     * publish_configuration_list requests are dropped. It is also passed to CompressHelper as the
     * key for compressed payloads.
     */
    var cardConfigInfoListSha256: String? = null

    /**
     * This executor has a single thread, so event handling for one policy instance runs one event
     * at a time and away from the thread that emits the event.
     */
    protected val observeScheduler =
        Schedulers.from(Executors.newSingleThreadExecutor(PolicyThreadFactory(this)))

    /**
     * observe replaces this callback and unObserve resets it to a no-op. request always replies
     * through whatever callback is stored here at that moment.
     */
    var responseCallback: (ByteArray) -> Unit = { }

    /**
     * 根据部分场景 [config] 的值, 判断是否应该被获取.
     */
    open fun shouldIncludeConfig(config: CardConfig?): Boolean = config?.cardMaintain == null && isSupportedCardType(config)

    /**
     * 对卡片配置信息更新时的回调方法
     */
    open fun onCardConfigUpdated(cardConfig: CardConfig) {
        // override if necessary
    }

    /**
     * IClient 组件策略名称
     */
    open fun getPolicyName(): String = "CardConfigurationPolicy"

    /**
     * A subclass can return false here to stop observe from hashing and delivering a built list.
     */
    open fun isConfigListAccepted(proto: CardConfigInfoListProto?): Boolean = true

    /**
     * 默认不支持
     */
    open fun isExtraSupported(): Boolean = false

    /**
     * The returned identifier has every field blank, whatever params holds.
     */
    override fun getRequestActionIdentify(params: ByteArray): ClientProxy.ActionIdentify =
        ClientProxy.ActionIdentify("", "", "", "")

    /**
     * 解析请求参数
     */
    protected fun parseRequestParams(observeResStr: String, data: CardActionProto?) {
        // Compression is on only when paramMap maps the key to the exact string "true"; a missing
        // map or key turns it off. Because the flag is shared, a request's setting also applies to
        // later observe pushes.
        kotlin.runCatching {
            supportDataCompressFlag.set(data?.paramMap?.get("support_data_compress") == "true")
            DebugLog.i(getPolicyName(), "parseRequestParams, observeResStr:$observeResStr, isSupportDataCompress=${supportDataCompressFlag}")
        }.onFailure {
            supportDataCompressFlag.set(false)
            DebugLog.w(getPolicyName(), "parseRequestParams, observeResStr:$observeResStr, error, ${it.message}")
        }
    }

    /**
     * 解析订阅参数
     */
    protected fun parseObserveParams(observeResStr: String, bs: ByteArray?) {
        kotlin.runCatching {
            // A null payload leaves the flag unchanged. A payload that is not JSON throws and
            // resets the flag to false, and a missing key reads as false.
            bs?.let {
                val extras = JSONObject(String(it)).optBoolean("support_data_compress")
                supportDataCompressFlag.set(extras)
            }
            DebugLog.i(getPolicyName(), "parseObserveParams, observeResStr:$observeResStr, isSupportDataCompress=${supportDataCompressFlag}")
        }.onFailure {
            supportDataCompressFlag.set(false)
            DebugLog.w(getPolicyName(), "parseObserveParams, observeResStr:$observeResStr, error, ${it.message}")
        }
    }

    override fun observe(observeResStr: String, bs: ByteArray?, callback: (ByteArray) -> Unit) {
        PublishConfigurationTrackUtil.scheduleUpload(
            observeResStr,
            300,
            System.currentTimeMillis(),
            context
        )
        DebugLog.d(getPolicyName(), "observe, observeResStr:$observeResStr")
        parseObserveParams(observeResStr, bs)
        // The callback is stored before subscribing, so later request replies go to this caller.
        responseCallback = callback
        // A new observe disposes of the earlier subscription before replacing the field.
        subscription?.dispose()
        subscription =
            (subscriptionManager.events as Observable<*>)
                .observeOn(observeScheduler)
                .retry()
                .subscribe({
                    DebugLog.d(getPolicyName(), "observe, get updated, observeResStr:$observeResStr")
                    synchronized(configurationHolder) {
                        val builder = CardConfigInfoListProto.newBuilder()
                        // If the config or its data is null, the list is empty. The status is
                        // still copied whenever the config itself is non-null.
                        val resList = configurationHolder.getConfig()?.data?.filter {
                            shouldIncludeConfig(it)
                        }?.mapNotNull {
                            it.toCardConfigInfoProto()
                        } ?: emptyList()
                        configurationHolder.getConfig()?.let { result ->
                            builder.cardConfigResultStatus = result.status
                            DebugLog.d("CardConfigurationPolicy", "request, status:${result.status}")
                        }
                        builder.addAllList(resList)
                        val list = builder.build()
                        if (!isConfigListAccepted(list)) {
                            // Nothing is sent, and the hash from the previous delivery stays as it
                            // was.
                            return@synchronized
                        }
                        val data = list.toByteArray()
                        // The hash of the uncompressed list, which also lets request() answer.
                        cardConfigInfoListSha256 = ConfigHashUtil.sha256(data)
                        if (supportDataCompressFlag.get()) {
                            // Both the compression key and observeResStr go to CompressHelper
                            // together with the uncompressed bytes.
                            callback(CompressHelper.compressData(cardConfigInfoListSha256, observeResStr, data))
                        } else {
                            callback(data)
                        }
                    }
                }, {
                    DebugLog.w(getPolicyName(), "observe, error, ${it.message}")
                })
    }

    /**
     * Any existing subscription and callback stay in place.
     */
    override fun replaceObserve(observeResStr: String, bs: ByteArray?, callback: (ByteArray) -> Unit) {
        // 暂未实现
        DebugLog.w(getPolicyName(), "cardConfig can't support replaceObserve")
    }

    override fun request(requestData: ByteArray) {
        val proto =
            try {
                // Bytes that do not parse are logged and dropped, and no reply is sent.
                CardActionProto.parseFrom(requestData)
            } catch (e: InvalidProtocolBufferException) {
                DebugLog.e(getPolicyName(), "request, proto parse error", e)
                return
            }
        val action = proto.getConfigurationAction()
        val observeResStr = proto.getConfigurationObserverId()
        val hostId = proto.hostId
        PublishConfigurationTrackUtil.recordObserveResult(observeResStr, 200, System.currentTimeMillis(), hostId)
        // This runs before the action check, so even an unrecognised action updates the shared
        // compression flag.
        parseRequestParams(observeResStr, proto)
        DebugLog.i(getPolicyName(), "request, action=$action, observeResStr:$observeResStr, cardConfigInfoListProtoSha256=$cardConfigInfoListSha256, callbackCache=$responseCallback, hostId = $hostId")
        when (action) {
            "publish_configuration_list" -> {
                synchronized(configurationHolder) {
                    // The reply is rebuilt from current data and the hash is not recomputed here,
                    // so the compression key stays that of the last list observe delivered.
                    if (cardConfigInfoListSha256 != null) {
                        val builder = CardConfigInfoListProto.newBuilder()
                        val resList = configurationHolder.getConfig()?.data?.filter {
                            shouldIncludeConfig(it)
                        }?.mapNotNull {
                            it.toCardConfigInfoProto()
                        } ?: emptyList()
                        configurationHolder.getConfig()?.let {
                            builder.cardConfigResultStatus = it.status
                            DebugLog.d("CardConfigurationPolicy", "request, status:${it.status}")
                        }
                        builder.addAllList(resList)
                        val result = builder.build()
                        // The tracked count is the size of the data before filtering, not of the
                        // list that is sent.
                        PublishConfigurationTrackUtil.scheduleUpload(observeResStr, "202(${configurationHolder.getConfig()?.data?.size})", context = context)
                        if (supportDataCompressFlag.get()) {
                            responseCallback(CompressHelper.compressData(cardConfigInfoListSha256, observeResStr, result.toByteArray()))
                        } else {
                            responseCallback(result.toByteArray())
                        }
                    } else {
                        // 配置列表未初始化完成, 丢弃此次拉取请求.
                        PublishConfigurationTrackUtil.recordObserveResult(observeResStr, 203, null, null)
                    }
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * A single-shot request gets no reply.
     */
    override fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit) {
        // do nothing
    }

    override fun unObserve(observeResStr: String) {
        DebugLog.i(getPolicyName(), "unObserve,observeResStr:$observeResStr")
        // The hash stays set after this, so a later request still builds a reply, but it goes to
        // the no-op callback until observe runs again.
        subscription?.dispose()
        subscription = null
        responseCallback = { }
    }
}
