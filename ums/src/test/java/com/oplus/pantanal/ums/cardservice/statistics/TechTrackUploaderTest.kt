/*
 * Registers a TrackProvider in Robolectric and sends one card_subscribe tech event through
 * TechTrackUploader. It then polls the tracking log tag for the line showing the event arrived,
 * every 20 ms for up to 5 seconds. The test expects that line to carry the log tag, the caller's
 * data and an upload_timestamp. The caller's own map must keep only its one key.
 */
package com.oplus.pantanal.ums.cardservice.statistics

import android.app.Application
import android.content.pm.ProviderInfo
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TechTrackUploaderTest {
    @Test
    fun cardServiceTechEventReachesTheTrackProviderWithItsUploadTime() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        Robolectric.buildContentProvider(TrackProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.pantanal.ums.track" })
        // Clearing the shadow log first keeps lines left by earlier tests from matching.
        ShadowLog.clear()
        val data = linkedMapOf("card" to "weather")

        TechTrackUploader.uploadTechTrack(app, "card_subscribe", data)

        val end = System.currentTimeMillis() + 5_000
        var upload: String? = null
        while (upload == null && System.currentTimeMillis() < end) {
            upload = ShadowLog.getLogsForTag("OplusTrack").map { it.msg }
                .firstOrNull { it.startsWith("onCommon: appId") && it.contains("eventId=card_subscribe") }
            if (upload == null) Thread.sleep(20)
        }
        // If no line matched, upload.toString() gives the message "null" and upload!! then fails
        // the test.
        assertTrue(upload.toString(), upload!!.contains("logTag=event_tag") && upload.contains("card=weather"))
        assertTrue(upload, upload.contains("upload_timestamp="))
        // the caller's map is left as it was
        assertTrue(data.toString(), data.keys == setOf("card"))
    }
}
