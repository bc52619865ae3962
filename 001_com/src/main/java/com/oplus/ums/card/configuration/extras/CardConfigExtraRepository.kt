/*
 * Keeps a cache of card config extras, keyed by fill type (source) and then by card type, and
 * publishes combined config lists through a BehaviorSubject. updateCardConfigs turns raw cloud
 * configs into extras and passes them to deleteCardConfigs, which removes cause-0 entries and
 * stores the others. saveCardConfigs then drops valid extras whose types are absent from the given
 * configs, merges the remaining invalid extras with those configs at cause 0, and emits the list.
 * The list is emitted as a success result when saveToDB is set and as a cached result otherwise.
 * Observers get the latest emission through observeCardConfigExtras.
 */
package com.oplus.ums.card.configuration.extras

import android.annotation.SuppressLint
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigExtra
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import io.reactivex.subjects.BehaviorSubject
import java.util.AbstractMap
import java.util.concurrent.ConcurrentHashMap
import org.koin.core.component.KoinComponent

@SuppressLint("SupportAnnotationUsage")
internal class CardConfigExtraRepository : CardConfigDataSource, KoinComponent {

    // fill type (source) -> card type -> extra
    // an invalid cause of 0 means a valid card, such extras are not kept
    private val cardConfigExtraMap = ConcurrentHashMap<Int, ConcurrentHashMap<Int, CardConfigExtraVO>>()
    /**
     * Being a BehaviorSubject, it replays the latest result to each new subscriber; every
     * saveCardConfigs call emits exactly one value on it.
     */
    private val configSubject: BehaviorSubject<CardConfigResult2<List<CardConfigExtra>>> = BehaviorSubject.create()

    /**
     * Only logs the (type, cause) pairs of each source; the cache is not changed here.
     */
    override fun refresh() {
        cardConfigExtraMap.forEach { (source, extraMap) ->
            val dataSize = extraMap.size
            val mapLogs = extraMap.values.map { it.type to it.invalidCause }
            CardLogger.infoChunked("CardConfigLogger", "source($source)---cardConfigExtraMap($dataSize) $mapLogs", false)
        }
    }

    override fun updateCardConfigs(
        validTypeList: ArrayList<Int>,
        baseCloudCardConfigs: ArrayList<RawCardConfigPO>,
        fillType: Int,
        getInvalidCause: (RawCardConfigPO) -> Int
    ) {
        CardLogger.debugLazy(
            "CardConfigExtraManager",
            ExtraListLogMessage(
                fillType,
                validTypeList,
                baseCloudCardConfigs
            )
        )
        // Gets one extra per raw config, in input order; if a type repeats, the last one wins when
        // the list is applied below.
        val leftExtras = arrayListOf<CardConfigExtraVO>()
        val allExtraMap = getOrCreateSourceMap(fillType)

        baseCloudCardConfigs.forEach {
            val extra: CardConfigExtraVO
            // A valid type always gets cause 0, so any invalid extra cached for it earlier is
            // removed by deleteCardConfigs.
            if (validTypeList.contains(it.type)) {
                extra = it.rawToCardConfigExtraVO(0)
            } else {
                val cachedExtra = allExtraMap[it.type]
                extra = if (cachedExtra != null) {
                    // a cached extra is kept as it is
                    cachedExtra
                } else {
                    // getInvalidCause runs only on a cache miss, so a cause already stored for a
                    // type is never recomputed.
                    it.rawToCardConfigExtraVO(getInvalidCause(it))
                }
            }
            leftExtras.add(extra)
        }
        // Applies the list to this source's map: cause 0 removes the type, and any other cause
        // stores the extra.
        deleteCardConfigs(fillType, leftExtras)
    }

    override fun saveCardConfigs(
        configList: List<CardConfig>,
        saveToDB: Boolean,
        fillType: Int?
    ) {
        // With no configs nothing is pruned; for example, a cache of {5: -1} is emitted as one
        // entry, CardConfig(type = 5) with cause -1.
        if (configList.isEmpty()) {
            val cachedExtraConfigs = getCardConfigExtraMap(fillType).mapTo(arrayListOf()) {
                CardConfigExtra(
                    CardConfig(type = it.key),
                    it.value.invalidCause
                )
            }
            configSubject.onNext(
                if (saveToDB) {
                    CardConfigResult2.SuccessResult(
                        cachedExtraConfigs,
                        2
                    )
                } else {
                    CardConfigResult2.CachedResult(cachedExtraConfigs)
                }
            )
            return
        }
        val cloudTypes: List<Int> = configList.mapTo(arrayListOf()) { it.type }
        // only the given source is handled, or all sources when fillType is null;
        // types missing from the config list lose their valid extras, invalid ones are kept
        val allExtraMapCopy = cardConfigExtraMap.filter { fillType == null || fillType == it.key }
        // Filtering runs over a copy of each source map, while removals go to the live map through
        // getOrCreateSourceMap.
        val allExtraList = allExtraMapCopy.map { (source, existMap) ->
            val extraMapCopy = existMap.toMutableMap()
            val filtered = extraMapCopy.filter { (type, extra) ->
                if (cloudTypes.contains(element = type)) {
                    false
                } else {
                    if (extra.invalidCause == 0) {
                        CardLogger.debug(
                            "CardConfigExtraManager",
                            "update to remove old extra:$type"
                        )
                        getOrCreateSourceMap(source).remove(type)
                        false
                    } else {
                        // invalid extra info remains
                        true
                    }
                }
            }
            filtered
        }
        // Merges all sources into one map; when a type exists in several sources, the source
        // iterated last overwrites it.
        val allExtra = mutableMapOf<Int, CardConfigExtraVO>()
        allExtraList.forEach { map ->
            map.mapValuesTo(allExtra) {
               it.value
            }
        }

        val extras = allExtra.mapTo(arrayListOf()) {
            CardConfigExtra(
                CardConfig(type = it.key),
                it.value.invalidCause
            )
        }.toMutableList()
        // The configs follow the invalid extras at cause 0; in the example above the result is [4
        // (-1), 1 (0), 2 (0)].
        extras.addAll(configList.map {
            CardConfigExtra(it, 0)
        })

        // Building these log messages is skipped unless debug logging is on.
        if (CardLogger.debugEnabled.get()) {
            CardLogger.debugLazy(
                "CardConfigExtraManager",
                TransListLogMessage(
                    0,
                    fillType ?: "ALL",
                    extras as java.io.Serializable,
                )
            )

            CardLogger.debugLazy(
                "CardConfigExtraManager",
                CardConfigExtraMapLogMessage(
                    fillType
                        ?: "ALL",
                    getCardConfigExtraMap(fillType),
                    this@CardConfigExtraRepository
                )
            )
        }

        configSubject.onNext(
            if (saveToDB) {
                CardConfigResult2.SuccessResult(
                    extras,
                    2
                )
            } else {
                CardConfigResult2.CachedResult(extras)
            }
        )
    }

    /**
     * The log call runs for every call, but an empty list neither changes the cache nor creates
     * the source map.
     */
    override fun deleteCardConfigs(fillType: Int, list: Collection<CardConfigExtraVO>) {
        CardLogger.debugLazy(
            "CardConfigExtraManager",
            ExtraUpdateLogMessage(
                fillType,
                0,
                list,
                this@CardConfigExtraRepository
            )
        )
        if (list.isNotEmpty()) {
            val allExtraMap = getOrCreateSourceMap(fillType)
            list.forEach {
                if (it.invalidCause == 0) {
                    if (allExtraMap.containsKey(it.type)) {
                        allExtraMap.remove(it.type)
                    }
                } else {
                    allExtraMap[it.type] = it
                }
            }

            if (CardLogger.debugEnabled.get()) {
                val sourceExtraMap = cardConfigExtraMap[fillType]
                if (sourceExtraMap != null) {
                    CardLogger.debugLazy(
                        "CardConfigExtraManager",
                        SourceExtraMapLogMessage(
                            fillType,
                            sourceExtraMap,
                            this@CardConfigExtraRepository
                        )
                    )
                }
            }
        }
    }

    override fun observeCardConfigExtras(): BehaviorSubject<CardConfigResult2<List<CardConfigExtra>>> {
        return configSubject
    }

    /**
     * With a fill type, this returns the live source map, creating an empty one if needed, so
     * callers see and can change the cache; with null, it returns a new merged LinkedHashMap.
     */
    override fun getCardConfigExtraMap(fillType: Int?): AbstractMap<Int, CardConfigExtraVO> {
        return if (fillType != null) {
            getOrCreateSourceMap(fillType)
        } else {
            val allCardExtras = LinkedHashMap<Int, CardConfigExtraVO>()
            cardConfigExtraMap.values.forEach { map ->
                map.mapValuesTo(allCardExtras) {
                    it.value
                }
            }
            allCardExtras
        }
    }

    /** The (type, invalid cause) pairs of the extras, as the log lines show them. */
    fun collectValues(values: Collection<CardConfigExtraVO>): List<Pair<Int, Int>> = values.map { it.type to it.invalidCause }

    /**
     * Kotlin's getOrPut on a ConcurrentMap stores the new map only if the key is absent and
     * returns whichever map ends up stored.
     */
    private fun getOrCreateSourceMap(fillType: Int): ConcurrentHashMap<Int, CardConfigExtraVO> {
        return cardConfigExtraMap.getOrPut(fillType) { ConcurrentHashMap() }
    }
}
