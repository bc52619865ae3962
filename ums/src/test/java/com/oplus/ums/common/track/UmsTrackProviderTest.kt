package com.oplus.ums.common.track

import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** The app's own events reach the bundled track SDK through UmsTrackProvider's "track" call. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the track SDK is one per process, and other started programs track in the background.
@Config(instrumentedPackages = ["com.oplus.ums.common.track"])
class UmsTrackProviderTest {

    @After
    fun tearDown() = stopProgram()

    private fun stored(): Int {
        val dao = ContextManager.get(0L).apiTrack().getTrackDao()
        return listOf(TrackEventWifi::class.java, TrackEventAllNet::class.java).sumOf { dao.queryEventsAnyType(0, 10, 0, it)?.size ?: 0 }
    }

    @Test
    fun aTrackCallIsRecordedForTheAppsTrackId() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://com.oplus.garsatia.ums.umsTrack")
        // a log that is no JSON object is dropped
        app.contentResolver.call(uri, "track", null, Bundle().apply { putString("event_id", "broken"); putString("log", "[") })
        // the provider started the SDK when it was first reached
        assertTrue(GlobalConfigHelper.hasInit && ContextManager.get(0L).isInit)
        // the SDK's database is one per process: events of tests that ran before stay in it
        val before = stored()
        app.contentResolver.call(uri, "track", null, Bundle().apply {
            putString("log_tag", "event_tag")
            putString("event_id", "group_card_subscription_permission_state")
            putString("log", "{\"state\":\"1\"}")
        })
        repeat(100) { if (stored() == before) Thread.sleep(50) }
        assertEquals(before + 1, stored())
    }

    @Test
    fun theProviderEnablesTrackTypeSixAtStart() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.call(Uri.parse("content://com.oplus.garsatia.ums.umsTrack"), "track", null, Bundle())
        // type 6 is the types 2 and 4 of the SDK's event rules
        assertEquals(listOf(2, 4), TrackTypeHelper.parasTrackTypeList(TrackTypeHelper.getTrackTypeBinary()))
    }
}
