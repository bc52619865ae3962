/*
 * Serves category-6 card configurations to one observer over a byte-array channel. observe()
 * stores the caller's callback as responseCallback and subscribes to the configuration holder's
 * subject, passing each result to a CardConfigObserver on observeScheduler. unObserve() disposes
 * that subscription and installs a no-op callback. For publish_configuration_list only, request()
 * builds a CardConfigInfoListProto from the holder's configs, keeping those that pass
 * shouldIncludeConfig, sorted by orderInGroup and de-duplicated. It adds the status and sends the
 * result, compressed when the compression flag is set. responseCallback, subscription and
 * cardConfigInfoListSha256 are inherited state shared by these methods.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.channel.client.ClientProxy
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardConfigInfoListProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationAction
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationObserverId
import com.oplus.garsatia.ums.cardservice.valueobject.model.toCardConfigInfoProto
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ByteArrayNoOpCallback
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigObserver
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigurationPolicy
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardObservableErrorHandler
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ConsumerForwarder
import com.oplus.ums.card.common.CompressHelper
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.configuration.CardConfig

@Suppress("UNCHECKED_CAST")
class SecondaryHomeCardConfigurationPolicy : CardConfigurationPolicy() {

    /**
     * params are ignored, so every request gets the same identify with four empty fields.
     */
    override fun getRequestActionIdentify(params: ByteArray): ClientProxy.ActionIdentify {
        return ClientProxy.ActionIdentify("", "", "", "")
    }

    override fun shouldIncludeConfig(config: CardConfig?): Boolean {
        // A null config fails the category check, so super is never asked about it. Otherwise both
        // category 6 and the base rule must hold.
        return config?.category == 6 && super.shouldIncludeConfig(config)
    }

    companion object {
        private const val TAG = "SecondaryHomeCardConfigurationPolicy"
    }

    override fun request(requestData: ByteArray) {
        val cardActionProto = CardActionProto.parseFrom(requestData)
        val action = cardActionProto.getConfigurationAction()
        val observeResStr = cardActionProto.getConfigurationObserverId()

        // Parsing runs before the action check, so it happens for every action, not only for
        // publish.
        parseRequestParams(observeResStr, cardActionProto)

        DebugLog.info(
            TAG,
            "request, action=$action, observeResStr:$observeResStr, " +
                "cardConfigInfoListProtoSha256=$cardConfigInfoListSha256, callbackCache=$responseCallback"
        )

        // Only publish_configuration_list produces a responseCallback. Other actions return after parsing
        // and logging.
        if (action != "publish_configuration_list") {
            return
        }

        // The result is read and the responseCallback sent under the configurationHolder lock, so both use
        // one consistent snapshot.
        synchronized(configurationHolder) {
            // Without a stored hash nothing is sent, even for a publish action. The return also
            // leaves the synchronized block and releases the lock.
            if (cardConfigInfoListSha256 == null) {
                return
            }

            val responseBuilder = CardConfigInfoListProto.newBuilder()
            // A missing config or null data list leaves the builder without entries. The status
            // can still be set below, and an empty list is still sent.
            configurationHolder.getConfig()?.data?.let {
                val filteredCardConfigList = ArrayList<CardConfig>()

                for (item in it) {
                    if (!shouldIncludeConfig(item)) {
                        continue
                    }

                    filteredCardConfigList.add(item)
                }

                // 按 orderInGroup 排序后去重
                val deduplicatedList = filteredCardConfigList.sortedWith(OrderInGroupComparator()).distinct()
                // sortedWith is stable, so configs with equal orderInGroup keep their source
                // order; for example, orders [2, 1, 2] become [1, 2, 2]. distinct() then keeps the
                // first of any equal configs.
                DebugLog.debug(TAG, "request, secondary cardConfig after distinct list = $deduplicatedList")

                for (item in deduplicatedList) {
                    // Configs that fail conversion to proto are dropped from the responseCallback.
                    val transformedConfig = item.toCardConfigInfoProto()
                    transformedConfig?.let { config ->
                        responseBuilder.addList(config)
                    }
                }
            }

            // The status comes from a second getConfig() call. When there is no config or its
            // status is null, the status field stays unset.
            configurationHolder.getConfig()?.status?.let { status ->
                responseBuilder.setCardConfigResultStatus(status)
                DebugLog.debug(TAG, "request, status:$status")
            }

            val data = responseBuilder.build().toByteArray()

            // When the flag is set, the proto bytes are compressed together with the stored hash
            // and the observer id. Otherwise the raw bytes are sent.
            if (supportDataCompressFlag.get()) {
                responseCallback(
                    CompressHelper.compressData(
                        cardConfigInfoListSha256,
                        observeResStr,
                        data
                    )
                )
            } else {
                responseCallback(data)
            }
        }
    }

    override fun observe(
        observeResStr: String,
        extra: ByteArray?,
        callback: (data: ByteArray) -> Unit
    ) {
        DebugLog.info(TAG, "observe, observeResStr:$observeResStr")
        // Observe parameters are parsed before the callback is stored and before the new
        // subscription starts.
        parseObserveParams(observeResStr, extra)
        // This callback replaces any earlier responseCallback target. Later request() calls send through
        // it.
        this.responseCallback = callback
        // The earlier subscription is disposed first, so a repeated observe() does not leave it
        // delivering to the replaced callback.
        subscription?.dispose()
        // The selected card configs, with their status, each time the config source publishes.
        configurationHolder.getSubject()
            .map { configurationHolder.getConfig() ?: CardConfigResult(0, null) }
            .observeOn(observeScheduler)
            .subscribe(
                ConsumerForwarder(0, CardConfigObserver(
                    observeResStr,
                    this,
                    callback
                ) as (Any?) -> Unit),
                ConsumerForwarder(0, CardObservableErrorHandler() as (Any?) -> Unit)
            )
            .let {
                // Kept so that the next observe() or unObserve() can dispose it.
                subscription = it
            }
    }

    override fun replaceObserve(
        observeResStr: String,
        extra: ByteArray?,
        callback: (data: ByteArray) -> Unit
    ) {
        DebugLog.warn("CardConfigurationPolicy", "cardConfig can't support replaceObserve")
    }

    override fun observes(list: MutableList<String>) {
    }

    override fun requestOnce(requestData: ByteArray, callback: (data: ByteArray) -> Unit) {
    }

    override fun unObserve(observeResStr: String) {
        // Disposing stops further emissions, and the no-op callback then absorbs later request()
        // sends. observeResStr is not checked, so any id ends the current observation.
        subscription?.dispose()
        subscription = null
        responseCallback = ByteArrayNoOpCallback()
    }

    class GroupOrderComparator : Comparator<CardConfig> {
        override fun compare(card1: CardConfig, card2: CardConfig) = compareValues(
            card1.orderInGroup,
            card2.orderInGroup
        )
    }

    /**
     * Orders configs by orderInGroup through compareValues, which sorts null before any value if
     * the property can be null.
     */
    class OrderInGroupComparator : Comparator<CardConfig> {
        override fun compare(card1: CardConfig, card2: CardConfig) = compareValues(
            card1.orderInGroup,
            card2.orderInGroup
        )
    }
}
