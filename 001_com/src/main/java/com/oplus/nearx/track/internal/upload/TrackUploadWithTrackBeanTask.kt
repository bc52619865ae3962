package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfig
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import org.json.JSONObject

/**
 * The upload of one event bean at once, to its host and backup host; [TrackUploadManager]
 * tries it up to three times.
 */
class TrackUploadWithTrackBeanTask(
    val appId: Long,
    val url: String,
    val backUrl: String,
    val trackBean: TrackBean,
    val remoteConfigManager: RemoteConfig
) {
    var uploadTryCount = 0

    val uploadRequest = TrackUploadRequest(appId)

    val balanceManager: TrackBalanceManager get() = ContextManager.getTrackApi(appId).balanceManager

    /** the bean's event ({"head", "body"}) with the fields filled at upload time, as its head switch allows */
    fun buildEventJson(postTime: Long, json: String): JSONObject? =
        TrackUploadTask.buildEventJson(appId, postTime, json, trackBean.head_switch)
}
