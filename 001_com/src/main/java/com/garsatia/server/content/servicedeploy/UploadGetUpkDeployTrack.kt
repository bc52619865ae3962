/*
 * Sends a get_upk_error track event when an install directory is unusable, and sends nothing
 * otherwise. The reason is "5" if the path is null or missing, or "6" if it lacks config.json; a
 * null serviceId is reported as "0000000".
 */
package com.garsatia.server.content.servicedeploy

import context.AppContextHolder
import com.oplus.ums.common.track.TrackUtil
import java.io.File

suspend fun uploadGetUpkDeployTrack(installPath: String?, serviceId: String?) {
    var errorCode: String? = null
    // The existence check comes first, so a missing directory never reports "6".
    if (installPath == null || !File(installPath).exists()) {
        errorCode = "5"
    } else if (!File(installPath, "config.json").exists()) {
        errorCode = "6"
    }
    if (errorCode != null) {
        TrackUtil.trackEvent(
            AppContextHolder.instance.application,
            "get_upk_error",
            mapOf(
                "serviceId" to (serviceId ?: "0000000"),
                "reason" to errorCode
            )
        )
    }
}
