/*
 * A one-argument function whose kind selects the job run on the captured target. Kind 0 passes the
 * param list to onCardConfigSubscribed. Kind 1 fires onObserverEvent and ignores the param. Kind 2
 * re-applies preset static card configs on a locale change. Any other kind records a service dot
 * event from a JSON object into a map. Target and param are cast unchecked, so a mismatched kind
 * throws ClassCastException at invoke time.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.SceneState
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.oplus.ums.common.logger.LogUtils2
import kotlin.collections.z_2
import org.json.JSONObject

/**
 * Adapter for function/1 operations
 */
class ProxyFunctionAdapter(@JvmField val target: Any, @JvmField val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(param: Any?): Any? {
        return when (kind) {
            0 -> CardServiceServerProviderProxy.onCardConfigSubscribed(
                target as CardServiceServerProviderProxy,
                param as List<Any>
            )
            1 -> CardConfigRepository.onObserverEvent(
                target as CardConfigRepository
            )
            2 -> {
                val proxy = target as StaticCardProviderProxy
                val rawConfigs = proxy.rawCardConfigs
                // Preset is decided by the first raw config alone: an empty list gives false, so
                // nothing is refreshed, while dataSource 1 on element 0 gives true.
                val isPreset = rawConfigs.isNotEmpty() && rawConfigs[0].dataSource == 1
                CardLogger.log("StaticCardProviderProxy", "subscribeLocaleChange, isPreset:$isPreset", false)
                if (isPreset) {
                    CardLogger.logLazy("StaticCardProviderProxy", SceneState(2))
                    proxy.updateCardConfigs(z_2.o0(proxy.cardConfigs), z_2.o0(rawConfigs), true)
                }
                Unit
            }
            else -> {
                val map = target as MutableMap<String, Triple<Int, Long?, String?>>
                val json = param as JSONObject
                val serviceId = json.optString("serviceId")
                val eventCode = json.optInt("eventCode")
                var serviceTimeStamp: Long? = null
                var serviceInstanceId: String? = null
                // A broken "extras" object only drops the optional fields
                runCatching {
                    if (json.has("extras")) {
                        val extras = JSONObject(json.optString("extras"))
                        serviceInstanceId = extras.optString("serviceInstanceId")
                        // getLong throws when the key is missing, which runCatching absorbs; the
                        // instance id set on the line above is kept and only the timestamp stays
                        // null.
                        serviceTimeStamp = extras.getLong("serviceTimeStamp")
                    }
                }
                if (!serviceId.isNullOrEmpty()) {
                    // A repeated serviceId overwrites the earlier triple.
                    map[serviceId] = Triple(eventCode, serviceTimeStamp, serviceInstanceId)
                } else {
                    LogUtils2.logMessage("DotManager", "Dot but has no service id.")
                }
                Unit
            }
        }
    }
}
