/*
 * Turns a card configuration result into a serialized proto list and hands it to a byte-array
 * callback only when the content has changed. Configs are filtered by the policy, sorted,
 * deduplicated, converted to protos and stamped with the result status. The SHA-256 of the
 * serialized list is compared with the hash kept on the policy, which is state shared across
 * invocations, so identical repeats are dropped. When the policy's compression flag is set, the
 * bytes are compressed together with the new hash and observeResStr before delivery.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardConfigInfoListProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.toCardConfigInfoProto
import com.oplus.pantanal.ums.cardservice.valueobject.policy.SecondaryHomeCardConfigurationPolicy
import com.oplus.ums.card.common.CompressHelper
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.middle.request.ConfigHashUtil
import kotlin.jvm.internal.Intrinsics

internal class CardConfigObserver(
    private val observeResStr: String,
    private val policy: SecondaryHomeCardConfigurationPolicy,
    private val callback: (ByteArray) -> Unit
) : (CardConfigResult) -> Unit {
    override fun invoke(result: CardConfigResult) {
        val listBuilder = CardConfigInfoListProto.newBuilder()
        DebugLog.info(
            "SecondaryHomeCardConfigurationPolicy",
            "observe: getCardValidObservable, validCardCount=${result.data?.size}, observeResStr:$observeResStr"
        )
        // A null data list skips these steps, so a list holding only the status is still built,
        // hashed and possibly delivered.
        result.data?.let { configs ->
            val filteredConfigs = mutableListOf<CardConfig>()
            for (config in configs) {
                if (policy.shouldIncludeConfig(config)) {
                    filteredConfigs.add(config)
                }
            }
            // Sorts by type ascending, then orderInGroup descending: (type 1, order 2) precedes
            // (type 1, order 1), and both precede any type 2.
            filteredConfigs.sortWith(
                Comparator { o1: CardConfig?, o2: CardConfig? ->
                    Companion.compareConfigs(
                        o1,
                        o2
                    )
                })
            // Keeps the first of each group of configs equal under equals/hashCode, so the sorted
            // order survives deduplication.
            val seen = HashSet<CardConfig?>()
            val deduped = mutableListOf<CardConfig>()
            for (item in filteredConfigs) {
                if (seen.add(item)) {
                    deduped.add(item)
                }
            }
            DebugLog.debug(
                "SecondaryHomeCardConfigurationPolicy",
                "observe secondary cardConfig after distinct list = $deduped"
            )
            for (cardConfig in deduped) {
                val cardConfigInfoProto = cardConfig.toCardConfigInfoProto()
                // Configs whose conversion yields null are left out without error.
                if (cardConfigInfoProto != null) {
                    listBuilder.addList(cardConfigInfoProto)
                }
            }
        }
        val status = result.status
        listBuilder.setCardConfigResultStatus(status)
        DebugLog.debug(
            "SecondaryHomeCardConfigurationPolicy",
            "observe, getCardValidObservable status:$status"
        )
        val builtList = listBuilder.build()
        val serializeToBytes = builtList.toByteArray()
        // The hash covers the status as well as the list, so a status change alone counts as a
        // change.
        val hash = ConfigHashUtil.sha256(serializeToBytes)
        // A matching hash means this exact payload was already delivered, so the method returns
        // before logging the list or invoking the callback.
        if (policy.cardConfigInfoListSha256 == hash) {
            DebugLog.debug(
                "SecondaryHomeCardConfigurationPolicy",
                "observe secondary cardConfig is not change"
            )
            return
        }
        val count = builtList.listCount
        val tuples = builtList.listList.map { proto -> Pair(proto.type, proto.orderInGroup) }
        DebugLog.debug(
            "SecondaryHomeCardConfigurationPolicy",
            "observe secondary cardConfig size = $count, list = $tuples"
        )
        // Stored before delivery, so the compressed payload below is built with the new hash.
        policy.cardConfigInfoListSha256 = hash
        if (serializeToBytes != null) {
            if (policy.supportDataCompressFlag.get()) {
                this.callback(
                    CompressHelper.compressData(
                        policy.cardConfigInfoListSha256,
                        observeResStr,
                        serializeToBytes
                    )
                )
            } else {
                this.callback(serializeToBytes)
            }
        }
    }

    private companion object {
        /**
         * Nulls sort first, and two nulls compare equal.
         */
        fun compareConfigs(config1: CardConfig?, config2: CardConfig?): Int {
            if (config1 == null) {
                if (config2 == null) return 0
                return -1
            }
            if (config2 == null) return 1
            var compare = Intrinsics.compare(config1.type, config2.type)
            if (compare == 0) {
                // The arguments are swapped so that a higher orderInGroup sorts earlier.
                compare = Intrinsics.compare(config2.orderInGroup, config1.orderInGroup)
            }
            return compare
        }
    }
}
