package com.oplus.ums.common.track

import com.oplus.ums.common.env.UmsEnv

/**
 * Tracks the running service's life: [track] when the service is created, [onEvent] when its
 * binding is lost, each as a type and a count.
 */
object TrackHelper {

    private const val EVENT_ID = "running_service"

    fun track(type: Int, count: Int) {
        onEvent(type, count)
    }

    fun onEvent(type: Int, count: Int) {
        TrackUtil.trackEvent(
            UmsEnv.getApplicationContext(),
            EVENT_ID,
            mapOf("type" to type.toString(), "count" to count.toString())
        )
    }
}
