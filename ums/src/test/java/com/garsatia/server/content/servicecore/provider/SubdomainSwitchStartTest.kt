package com.garsatia.server.content.servicecore.provider

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import androidx.core.os.bundleOf
import cloud.CloudEntityStore
import com.oplus.ums.stopProgram
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Started as the program starts (UmsApplication from the manifest): the switch state's start-up seeds the default
 * sub-domain switches, which a client turns off and on through the settings authority and reads back as written; a
 * sub-domain with nothing stored reads as off.
 */
@RunWith(RobolectricTestRunner::class)
class SubdomainSwitchStartTest {

    private val base = Uri.parse("content://com.oplus.garsatia.ums.settings")
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @After
    fun tearDown() {
        stopProgram()
        // the settings database is one per process: the seeded switches would meet a later test's
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    private fun switches(vararg subdomains: String): Map<String, Int> {
        val result = resolver.call(base, "query_subdomain_list_switch", null, bundleOf("subdomains" to arrayListOf(*subdomains)))
        val array = JSONArray(result!!.getString("result"))
        return (0 until array.length()).map { array.getJSONObject(it) }.associate { it.getString("subdomain") to it.getInt("subdomainSwitch") }
    }

    private fun write(subdomain: String, switch: Int): Long = ContentUris.parseId(
        resolver.insert(Uri.withAppendedPath(base, "insert_subdomain_switch"),
            ContentValues().apply { put("subdomain", subdomain); put("switchStatus", switch) })!!
    )

    @Test
    fun theDefaultSwitchesExistAfterTheStartAndReadBackAsWritten() {
        val end = System.currentTimeMillis() + 10_000
        fun seeded() = JSONObject(resolver.call(base, "get_all_switch_state", null, null)!!.getString("result")).has("weather")
        while (!seeded() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(seeded())

        assertEquals(1L, write("weather", 0))
        assertEquals(mapOf("weather" to 0), switches("weather"))
        assertEquals(1L, write("weather", 1))
        assertEquals(mapOf("weather" to 1), switches("weather"))
        // the settings list of the sub-domains shows the seeded switch
        val listed = resolver.query(Uri.withAppendedPath(base, "query_subdomain_settings"), null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("subdomain")) to c.getInt(c.getColumnIndexOrThrow("subdomainSwitch")) else null }.toMap()
        }
        assertEquals(1, listed["weather"])
        // nothing stored for it: reported off (and Metis asked again)
        assertEquals(mapOf("no.such.subdomain" to 0), switches("no.such.subdomain"))
    }
}
