package com.garsatia.server.decision.dot

import com.oplus.ums.common.track.TrackUtil
import context.AppContextHolder

/** The decision's tracking points, each sent as a track event. */
object DotUtils {

    /** The bottom-card manager asked Metis to discover services again. */
    @JvmStatic
    fun onNotifyMetis() {
        TrackUtil.trackEvent(AppContextHolder.getApplication(), "notify_metis", emptyMap())
    }
}
