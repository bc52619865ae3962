/*
 * Checks the settings provider's switch writes. A sub-domain switch written through insert is read
 * back by get_all_switch_state, and a value other than 0 or 1 is refused. Entrance switches are
 * kept as bits of the close_entry preference. Each insert answers with a URI whose id gives the
 * outcome: 1 when written and -1 when refused. Tests seed switch rows through the DAO before
 * writing through the authority.
 */
package com.garsatia.server.content.servicecore.provider

import android.app.Application
import android.content.ContentValues
import android.content.ContentUris
import android.net.Uri
import app.prefs.SharedPrefs
import cloud.CloudEntityStore
import context.AppContextHolder
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudSettingProviderTest {

    private val base = Uri.parse("content://com.oplus.garsatia.ums.settings")

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // the settings database is one per process: rows of tests that ran before stay in it
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @After
    fun tearDown() {
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @Test
    fun aSubdomainSwitchTurnedOffThroughTheAuthorityIsReportedOff() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        CloudEntityStore.serviceSwitchDao().insertAll(
            listOf(ServiceSwitchEntity("taxi", "brand", "travel"), ServiceSwitchEntity("music", "brand", "media"))
        )
        // Only taxi is written; music keeps the state it was seeded with, so the reply below shows
        // one switch off and one on.
        val uri = resolver.insert(
            Uri.withAppendedPath(base, "insert_subdomain_switch"),
            ContentValues().apply { put("subdomain", "taxi"); put("switchStatus", 0) }
        )!!
        assertEquals(1L, ContentUris.parseId(uri))

        // The reply's result is a JSON object that maps each sub-domain to true for on and false
        // for off.
        val all = JSONObject(resolver.call(base, "get_all_switch_state", null, null)!!.getString("result")!!)
        assertFalse(all.getBoolean("taxi"))
        assertTrue(all.getBoolean("music"))
    }

    @Test
    fun aSwitchValueOtherThanZeroOrOneIsRefusedWithoutWriting() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        CloudEntityStore.serviceSwitchDao().insertAll(listOf(ServiceSwitchEntity("parking", "brand", "travel")))
        val uri = resolver.insert(
            Uri.withAppendedPath(base, "insert_subdomain_switch"),
            ContentValues().apply { put("subdomain", "parking"); put("switchStatus", 2) }
        )!!
        // A value of 2 is refused with id -1, and parking still reads as on, the state it was
        // seeded with.
        assertEquals(-1L, ContentUris.parseId(uri))
        val all = JSONObject(resolver.call(base, "get_all_switch_state", null, null)!!.getString("result")!!)
        assertTrue(all.getBoolean("parking"))
    }

    @Test
    fun anEntranceTurnedOnLeavesTheOtherClosedEntrancesClosedAndItselfOpen() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val entrance = Uri.withAppendedPath(base, "insert_entrance_switch")
        // All entrances start open, since close_entry has no bit set.
        SharedPrefs.putInt("close_entry", 0)
        // entrance 0x01 is turned off, then entrance 0x80, which is open, is turned on
        resolver.insert(entrance, ContentValues().apply { put("supportEntry", 0x01); put("disabledEntrance", 0) })
        // Worked example: close_entry goes from 0 to 0x01 when entrance 0x01 closes. Turning on
        // 0x80, whose bit is already clear, leaves close_entry at 0x01 and still answers with id
        // 1.
        val uri = resolver.insert(entrance, ContentValues().apply { put("supportEntry", 0x80); put("disabledEntrance", 1) })!!
        assertEquals(1L, ContentUris.parseId(uri))
        assertEquals(0x01, SharedPrefs.getInt("close_entry"))
    }
}
