/*
 * Walks the known app ids and stops at the first one whose cloud app config enables HLog. For that
 * app, it builds a log-upload request covering the hour before now and hands it, with an
 * UploadErrorListener, to the shared LogManager's logger. Apps before that one are only logged,
 * and a null id list does nothing.
 */
package com.oplus.nearx.track

import android.text.TextUtils
import com.heytap.log.Settings
import com.heytap.log.uploader.g_2
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.log.LogManager
import com.oplus.nearx.track.internal.log.UploadErrorListener
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.utils.LogHelper
import dateutil.DateFormatter

internal object TrackApiCompanionUploadLogClosure : () -> Unit {

    override fun invoke() {
        ContextManager.getAppIds()?.let { eventIds ->
            for (appId in eventIds) {
                val app: RemoteAppConfigManager = ContextManager.getTrackApi(appId.toLong()).remoteConfigManager
                LogHelper.logger.d("RemoteConfigManager", "appId=[${app.getAppId()}] isEnableHLog: ${app.getCloudConfig().getAppConfig().getEnableHLog()}")
                // The break after this branch runs whether or not an upload was sent, so later
                // apps with HLog enabled are never reached.
                if (app.getCloudConfig().getAppConfig().getEnableHLog()) {
                    val manager = LogManager.getInstance()
                    // If the logger is unavailable, not initialised or null, nothing is uploaded,
                    // yet the loop still stops at this app.
                    if (LogManager.loggerAvailable && manager.isInitialized) {
                        val hLogger = manager.logger
                        if (hLogger != null) {
                            val errorListener = UploadErrorListener()
                            val currentTime: Long = System.currentTimeMillis()
                            val hour = 60 * 60 * 1000L
                            hLogger.a?.f = errorListener
                            val settings: Settings = hLogger.k
                            val date = DateFormatter.format("", currentTime)
                            // When hLogger.a is null, the safe call above skips setting the
                            // listener and no request is sent.
                            if (hLogger.a != null) {
                                val uploadDate = if (TextUtils.isEmpty(date)) DateFormatter.format("", currentTime) else date
                                // upload the log of the last hour
                                val request = g_2.b_2(0)
                                request.a = settings.l
                                // The request spans from currentTime minus one hour to
                                // currentTime, both in milliseconds.
                                request.c = currentTime - hour
                                request.d = currentTime
                                request.e = true
                                request.f = uploadDate
                                request.b = ""
                                request.g = settings.m
                                request.h = "log_record"
                                request.i = settings.n
                                hLogger.a.i(request, 0)
                            }
                        }
                    }
                    // only the first app with HLog enabled is handled
                    break
                }
            }
        }
    }
}
