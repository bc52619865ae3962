/*
 * Checks the service catalogue authority of the started program: service names chosen by the
 * device language, a switch written to a pair of services, the stored time of the last full scan,
 * and which host types count as entrances. Before each test the assistant permission is granted
 * and the settings tables are cleared, so rows come only from that test's own DAO inserts.
 * tearDown stops the program after each test.
 */
package com.garsatia.server.content.servicecore.provider

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import cloud.CloudEntityStore
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.repository.entry.NordeViaEntity
import com.oplus.ums.stopProgram
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The static service catalogue of the started program, asked through its authority. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class ExternalProviderTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val base = Uri.parse("content://com.oplus.garsatia.ums.statictis")

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @After
    fun tearDown() = stopProgram()

    /**
     * Builds a catalogue row in which only the id, name, closeEntry and serviceSwitch vary, with
     * defaults of 0 for closeEntry and 1 for serviceSwitch.
     */
    private fun entity(serviceId: String, name: String = "", closeEntry: Int = 0, serviceSwitch: Int = 1) =
        NordeViaEntity(serviceId, 1, 0, "", name, closeEntry, serviceSwitch, 0)

    @Test
    fun aClientGetsTheFluidCloudServicesItAsksForInItsLanguage() {
        CloudEntityStore.nordeViaDao().insertAll(
            listOf(entity("taxi", """{"en-US":"Taxi","zh-CN":"打车"}"""), entity("music", "Music"), entity("other"))
        )
        // Asks with query type 1004 for taxi and music only; the third row, other, is left out of
        // the reply.
        val reply = app.contentResolver.call(base, "queryNordeVia", null, Bundle().apply {
            putInt("queryType", 1004)
            putSerializable("serviceIds", arrayListOf("taxi", "music"))
        })!!
        val services = JSONArray(reply.getString("nordeViaResult"))
        // With the en-US qualifier, taxi's name is picked from its JSON map as Taxi, while music's
        // plain name comes back unchanged.
        assertEquals(
            setOf("taxi:Taxi", "music:Music"),
            (0 until services.length()).map { services.getJSONObject(it).let { s -> "${s.getString("serviceId")}:${s.getString("name")}" } }.toSet()
        )
    }

    @Test
    fun aSwitchSetForOneOfAPairIsSetForBothAndAnUnknownServiceIsRefused() {
        CloudEntityStore.nordeViaDao().insertAll(listOf(entity("268451923"), entity("536878801")))
        val insert = Uri.withAppendedPath(base, "insert_advice_settings")
        val off = ContentValues().apply { put("serviceId", "268451923"); put("serviceSwitch", 0) }

        // A successful write answers with id 0 here; below, an id that is not in the table answers
        // with -1.
        assertEquals(0L, ContentUris.parseId(app.contentResolver.insert(insert, off)!!))
        // Only the first id was written, yet both rows now hold 0.
        assertEquals(listOf(0, 0), listOf("268451923", "536878801").map { CloudEntityStore.nordeViaDao().findByServiceId(it)!!.serviceSwitch })

        val unknown = ContentValues().apply { put("serviceId", "nothing"); put("serviceSwitch", 0) }
        assertEquals(-1L, ContentUris.parseId(app.contentResolver.insert(insert, unknown)!!))
    }

    /**
     * The time of the last full scan is kept: the start's full scan stores it, so does a host's scan, and a program
     * started again (its scanner's clock unset) still answers it.
     */
    @Test
    fun theTimeOfTheLastFullScanOutlivesARestart() {
        fun scanTime() = app.contentResolver.query(Uri.withAppendedPath(base, "scan_time"), null, null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        // One deadline serves both waits below, so the start's scan and the requested scan share
        // the same five seconds.
        val end = System.currentTimeMillis() + 5_000
        while (scanTime() == 0L && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(scanTime() > 0L)
        val before = System.currentTimeMillis()
        app.contentResolver.call(base, "scan", null, null)
        while (scanTime() < before && System.currentTimeMillis() < end) Thread.sleep(20)
        val scanned = scanTime()
        assertTrue(scanned >= before)

        // Zeroing startTime stands for a program started again, and the stored time must still be
        // answered; the finally block restores the old value for later tests.
        val started = Scanner.startTime.getAndSet(0L)
        try {
            assertEquals(scanned, scanTime())
        } finally {
            Scanner.startTime.set(started)
        }
    }

    /** Only a host that shows cards is an entrance: the unknown type 0, or no type at all, is none. */
    @Test
    fun onlyTheHostsThatShowCardsAreEntrances() {
        fun isEntrance(extras: Bundle) = app.contentResolver.call(base, "isSupportEntrance", null, extras)!!.getBoolean("isSupportEntrance")
        assertTrue(isEntrance(Bundle().apply { putInt("type", 2) }))
        assertFalse(isEntrance(Bundle().apply { putInt("type", 0) }))
        assertFalse(isEntrance(Bundle()))
    }
}
