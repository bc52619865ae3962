package com.oplus.nearx.track

import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigCallback
import com.oplus.nearx.track.internal.utils.LogHelper

/**
 * Remote config callback that queues the event rule cache update on a background task.
 */
class TrackApiInitClosure1x1(val api: TrackApi) : RemoteConfigCallback {
    override fun onEventRuleSuccess() {
        LogHelper.logger.d("Track.TrackApi", "appId=[${api.appId}], eventAppId=[${api.appId}] onEventRuleSuccess")
        // A finished fetch checks cached events against the new rules.
        LogHelper.post(EventRuleSuccessTask(api))
    }
    override fun onEventRuleError(eventAppId: Long) {
        LogHelper.logger.d("Track.TrackApi", "appId=[${api.appId}], eventAppId=[$eventAppId] onEventRuleError")
        // A failed fetch releases all cached events without a rule check; the eventAppId is only
        // logged.
        LogHelper.post(EventRuleErrorTask(api))
    }
}
