/*
 * Tests three DAOs of the per-process settings database reached through CloudEntityStore. The
 * fluid-cloud DAO updates statuses only for non-privileged services and lists the privileged ones.
 * The service-switch DAO changes one brand's switch within a subdomain. The brand-icon DAO returns
 * the cloud and local icon URLs separately. Tables are cleared before and after each test, so no
 * seeded or leftover rows affect the counts.
 */
package com.garsatia.server.repository.db

import android.app.Application
import cloud.CloudEntityStore
import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.entry.NordeViaEntity
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingDatabaseTest {

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // the settings database is one per process: a program started before seeds its default switches in it
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @After
    fun tearDown() {
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @Test
    fun fluidCloudSwitchesSkipSystemServices() {
        // The two rows differ in id, label and third argument; the row with 1 there is the one
        // skipped by updateStatusForIds and returned by findPrivilegedServiceIds.
        val dao = CloudEntityStore.nordeViaDao()
        dao.insertAll(
            listOf(
                NordeViaEntity("app", 1, 0, null, "App", 0, 1, 0),
                NordeViaEntity("system", 1, 1, null, "System", 0, 1, 0)
            )
        )
        // closing the entry and switching off reaches only the non-system service
        assertEquals(1, dao.updateStatusForIds(1, 0, arrayListOf("app", "system")))
        // Pairs are (closeEntry, serviceSwitch): the app row takes the 1 and 0 passed to the
        // update, and the system row keeps 0 and 1.
        assertEquals(1 to 0, dao.findByServiceId("app")!!.let { it.closeEntry to it.serviceSwitch })
        assertEquals(0 to 1, dao.findByServiceId("system")!!.let { it.closeEntry to it.serviceSwitch })
        assertEquals(listOf("system"), dao.findPrivilegedServiceIds())
    }

    @Test
    fun subdomainSwitchesAreKeptPerBrand() {
        val dao = CloudEntityStore.serviceSwitchDao()
        // Both rows share subdomain weather and differ only by brand code.
        dao.insertAll(
            listOf(
                ServiceSwitchEntity("weather", "b1", "life"),
                ServiceSwitchEntity("weather", "b2", "life")
            )
        )
        // the brand switch of one brand
        dao.updateBrandSwitch(0, "b2")
        // b2 now has switch 0 while b1 keeps 1, so the update is limited to the named brand.
        val switches = dao.getBySubDomain("weather").associate { it.brandCode to it.brandSwitch }
        assertEquals(mapOf("b1" to 1, "b2" to 0), switches)
    }

    @Test
    fun brandIconUrlsAreReadFromTheirOwnColumns() {
        val dao = CloudEntityStore.brandIconDao
        dao.insert(BrandIconEntity("b1", "https://cloud/b1.png", "/icons/b1.png"))
        // The cloud URL is the entity's second argument and the local URL its third.
        assertEquals("https://cloud/b1.png" to "/icons/b1.png", dao.findCloudUrl("b1") to dao.findLocalUrl("b1"))
    }
}
