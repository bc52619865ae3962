package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * The track SDK's instances, one per app id, made on first use.
 */
object ContextManager {
    private val trackApis = ConcurrentHashMap<Long, TrackApi>()

    @JvmStatic
    fun get(appId: Long): TrackApi = trackApis.getOrPut(appId) { TrackApi(appId) }

    @JvmStatic
    fun getTrackApi(appId: Long): TrackApi = get(appId)

    /** the app ids that the SDK was started for in any process, as the common database keeps them */
    @JvmStatic
    fun getAppIds(): Array<Long>? = runCatching { TrackCommonDbManager.commonDao.queryAppIds() }.getOrNull()

    /** the app id's channel and custom head, as the common database keeps them (null if none) */
    @JvmStatic
    fun getAppConfig(appId: Long, callback: (AppConfig?) -> Unit) {
        callback(runCatching { TrackCommonDbManager.commonDao.queryAppConfig(appId) }.getOrNull())
    }
}
