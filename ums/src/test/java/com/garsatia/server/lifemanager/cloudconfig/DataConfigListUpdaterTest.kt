/*
 * Tests DataConfigListUpdater.onConfigUpdated, which takes a list of key/value ConfigData and
 * handles each item by its key. An unparsable card_cloud_config is neither stored nor announced.
 * support_unified_service_invocation is stored under a build-dependent suffix and passed to the
 * static listener. Other keys are stored as given. A later valid card_cloud_config is stored and
 * announced on the card-config-changed URI.
 */
package com.garsatia.server.lifemanager.cloudconfig

import android.app.Application
import android.content.pm.ApplicationInfo
import android.net.Uri
import app.prefs.SharedPrefs
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The common cloud config list: stored item by item, bad card configs kept out, listeners told. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataConfigListUpdaterTest {

    @Test
    fun configListIsStoredAndAnnounced() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        // Points SharedPrefs at this test's application so the reads below see what the updater
        // wrote.
        SharedPrefs.app = app
        var unified: String? = null
        // Static listener; it keeps the last value it was given.
        DataConfigListUpdater.unifiedInvocationListener = object : DataConfigListUpdater.UnifiedInvocationListener {
            override fun onConfigChanged(value: String) {
                unified = value
            }
        }
        val changedUri = Uri.parse("content://com.oplus.garsatia.ums.statictis/card_cloud_config_changed")

        DataConfigListUpdater.onConfigUpdated(
            listOf(
                ConfigData("card_cloud_config", "not json"),
                ConfigData("support_unified_service_invocation", "1"),
                ConfigData("other_key", "v")
            )
        )
        assertNull(SharedPrefs.getString("card_cloud_config"))
        // The shadow resolver keeps every notified URI, so this checks that the bad item triggered
        // no change notice.
        assertTrue(shadowOf(app.contentResolver).notifiedUris.none { it.uri == changedUri })
        // The stored key gets "test" on a debuggable build and "release" otherwise.
        val suffix = if (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "test" else "release"
        assertEquals("1", SharedPrefs.getString("support_unified_service_invocation$suffix"))
        assertEquals("1", unified)
        assertEquals("v", SharedPrefs.getString("other_key"))

        DataConfigListUpdater.onConfigUpdated(listOf(ConfigData("card_cloud_config", "{\"a\":1}")))
        assertEquals("{\"a\":1}", SharedPrefs.getString("card_cloud_config"))
        // notifiedUris accumulates across both calls, and the first call added none for this URI,
        // so the match comes from the valid config.
        assertTrue(shadowOf(app.contentResolver).notifiedUris.any { it.uri == changedUri })
    }
}
