package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.TrackApi
import java.util.concurrent.ConcurrentHashMap

/**
 * The track SDK's instances, one per app id, made on first use.
 */
object ContextManager {
    private val trackApis = ConcurrentHashMap<Long, TrackApi>()

    @JvmStatic
    fun get(appId: Long): TrackApi = trackApis.getOrPut(appId) { TrackApi(appId) }

    @JvmStatic
    fun getContext(appId: Long): TrackApi = get(appId)
}
