package com.garsatia.server.common.utils

import com.oplus.ums.common.track.TrackUtil
import context.AppContextHolder

/** Counts of the service-governance work (service queries, upk downloads, scene intents), sent as track events. */
object AtomTrackUtil {

    /** Whether a service query went to the cloud or was answered from the cache. */
    enum class FromCloud(val value: Int) { NO(0), YES(1) }

    fun trackQuery(actionCount: Int, fromCloud: FromCloud) = track("service_query_count",
        mapOf("count" to actionCount.toString(), "from_cloud" to fromCloud.value.toString()))

    fun trackUpkDownload(downloadTime: Long, saveTime: Long, serviceId: String, version: String) = track("upk_download_time",
        mapOf("download_time" to downloadTime.toString(), "save_time" to saveTime.toString(), "service_id" to serviceId, "version" to version))

    fun trackSceneIntentCount(count: Int) = track("scene_intent_count", mapOf("count" to count.toString()))

    private fun track(eventId: String, data: Map<String, String>) {
        TrackUtil.trackEvent(AppContextHolder.getApplication(), eventId, data)
    }
}
