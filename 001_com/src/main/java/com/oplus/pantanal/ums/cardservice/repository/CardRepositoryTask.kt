/*
 * A no-argument task with jobs selected by kind. Kind 0 deletes CacheDataEntity rows through the
 * repository's DAO. Kinds 1 to 3 only build log message strings from their two arguments. Any
 * other kind returns an intent's paramsFromService, enriched for host-less services. Arguments are
 * cast unchecked per kind, so first and second must match the chosen kind.
 */
package com.oplus.pantanal.ums.cardservice.repository

import androidx.window.embedding.DeviceTaskSupplier
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import app.hostless.HostLessCardConfigUpdater
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import decision.ServiceInfo2

class CardRepositoryTask(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : () -> Any? {
    // Builds the mergeIntents size message (kind 2)
    constructor(sceneResults: List<*>?, results: List<*>?) : this(2, results, sceneResults)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val deletedEntries = second as List<CacheDataEntity>
                (first as CacheDataRepository).cacheDao.deleteEntities(deletedEntries)
                Unit
            }
            1 -> {
                val error = first as Throwable
                val config = second as RawCardConfigPO
                "buildExtras put extras error: $error, config: $config"
            }
            2 -> {
                // The secondary constructor stores results as first and sceneResults as second,
                // the reverse of its parameter order, and this branch undoes that.
                val results = first as List<*>?
                val sceneResults = second as List<*>?
                "[mergeIntents] sceneResults.size:${sceneResults?.size}  results = ${results?.size}"
            }
            3 -> {
                val currentEntry = first as Ref.IntRef
                // joinToString uses its default comma-and-space separator, so a list of a and b
                // prints as "a, b".
                val entriesToRemove = second as List<*>
                "removeMultipleEntries: currentEntry: ${currentEntry.element}, entriesToRemove: ${entriesToRemove.joinToString()}"
            }
            else -> {
                val intent = first as GarsatiaIntent
                val serviceInfo = second as ServiceInfo2
                LogUtils2.logLazy("HostLessCardConfigUpdater", DeviceTaskSupplier(10))
                val serviceIds = HostLessCardConfigUpdater.serviceIds
                val paramsFromService = intent.paramsFromService
                // Only services listed in serviceIds get the timestamps and instance id
                // merged in; a null params value or list returns the params unchanged.
                if (paramsFromService != null && serviceIds != null && serviceIds.contains(serviceInfo.serviceId)) {
                    // Example: params {"a":1} for a listed service come back with updateTime,
                    // serviceInstanceId and originalUpdateTime added, and keys of those names
                    // already present are overwritten; the constructor throws JSONException if
                    // params is not a JSON object.
                    JSONObject(paramsFromService).put("updateTime", intent.updateTime)
                        .put("serviceInstanceId", intent.serviceInstanceId)
                        .put("originalUpdateTime", intent.originalUpdateTime).toString()
                } else {
                    intent.paramsFromService
                }
            }
        }
    }
}
