/*
 * Inserts events into TrackProvider through the ContentResolver and watches its uploads in the
 * OplusTrack log. The URI path picks the log tag: business gives business_tag, while an entry of a
 * bulk insert may carry its own logTag and uri. Uploads happen on another thread, so the tests
 * poll the log with a deadline. The log is cleared after the provider is created so that only this
 * test's lines count.
 */
package com.oplus.ums.common.track

import android.app.Application
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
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
class TrackProviderTest {
    private val authority = "com.oplus.pantanal.ums.track"

    /**
     * An upload is a log line starting with "onCommon: appId"; other lines under the tag are
     * ignored.
     */
    private fun uploads(): List<String> =
        ShadowLog.getLogsForTag("OplusTrack").map { it.msg }.filter { it.startsWith("onCommon: appId") }

    /**
     * Polls every 20 ms for up to 5 s until at least count uploads are logged, then returns what
     * is there even if short, so the asserts report the miss.
     */
    private fun awaitUploads(count: Int): List<String> {
        val end = System.currentTimeMillis() + 5_000
        while (uploads().size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return uploads()
    }

    @Test
    fun eventsInsertedByTheAppAreParsedAndUploadedUnderTheirPathsTag() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        Robolectric.buildContentProvider(TrackProvider::class.java)
            .create(ProviderInfo().apply { this.authority = this@TrackProviderTest.authority })
        // Cleared after the provider's creation, so lines logged before (including any at start)
        // are not counted as uploads.
        ShadowLog.clear()
        val resolver = app.contentResolver

        // The business path gives the event the tag business_tag; the data string is kept as its
        // content.
        resolver.insert(
            Uri.parse("content://$authority/business"),
            ContentValues().apply { put("eventId", "card_remove"); put("data", "{source=4, reason=none}") },
        )
        // single() fails on a missing or doubled upload.
        val business = awaitUploads(1).single()
        assertTrue(business, business.contains("logTag=business_tag, eventId=card_remove"))
        assertTrue(business, business.contains("source=4") && business.contains("reason=none"))

        // Each entry carries its own uri. The second entry's path is not one the provider knows.
        val batch = arrayOf(
            ContentValues().apply {
                // An explicit logTag is given, and the upload is expected under ums_tag.
                put("eventId", "tech_event"); put("logTag", "ums_tag"); put("data", "{k=v}")
                put("uri", "content://$authority/technology")
            },
            ContentValues().apply {
                put("eventId", "lost_event"); put("data", "{k=v}"); put("uri", "content://$authority/other")
            },
        )
        // The bulk call's own URI is the technology path; the entries are then matched by their
        // own uri values.
        resolver.bulkInsert(Uri.parse("content://$authority/technology"), batch)
        // Waits for two uploads in all: the earlier business event and the technology one.
        val all = awaitUploads(2)
        // Gives a late upload of lost_event time to appear before its absence is checked.
        Thread.sleep(200)
        assertTrue(all.toString(), all.any { it.contains("logTag=ums_tag, eventId=tech_event") && it.contains("k=v") })
        // An entry whose own uri matches no path is counted but not uploaded.
        assertTrue(uploads().toString(), uploads().none { it.contains("lost_event") })
    }

    @Test
    fun anEventWithEmptyDataIsStillUploaded() {
        // A fresh provider under the same authority, with the log cleared again.
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        Robolectric.buildContentProvider(TrackProvider::class.java)
            .create(ProviderInfo().apply { this.authority = this@TrackProviderTest.authority })
        ShadowLog.clear()

        app.contentResolver.insert(
            Uri.parse("content://$authority/business"),
            ContentValues().apply { put("eventId", "card_show"); put("data", "") },
        )
        // An empty data string still produces one upload under the business tag.
        val upload = awaitUploads(1).single()
        assertTrue(upload, upload.contains("logTag=business_tag, eventId=card_show"))
    }
}
