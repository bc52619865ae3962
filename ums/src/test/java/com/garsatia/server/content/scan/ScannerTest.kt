/*
 * Checks that a full scan writes a secure setting named ums_delete_ plus the service id, holding
 * closeEntry 1 and serviceSwitch 0. The scan runs over the media controller's service, whose
 * package row and via entry are stored beforehand. The settings database is cleared first, so only
 * this test's via row is present.
 */
package com.garsatia.server.content.scan

import android.app.Application
import android.provider.Settings
import app.repository.dao.SafeServiceRepository
import app.service.entity.ServiceEntity
import cloud.CloudEntityStore
import com.garsatia.server.repository.entry.NordeViaEntity
import context.AppContextHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScannerTest {

    @Test
    fun aFullScanKeepsTheFluidCloudSettingsOfTheMediaControllerThatNoLongerProvidesServices() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        CloudEntityStore.settingDatabase.clearAllTables()
        SafeServiceRepository().getByPackageNames(arrayListOf(
            ServiceEntity("268451910", "media", "", 1, null, null, "com.oplus.mediacontroller", 0L, "", null, 0, 1, null, null, null)
        ))
        CloudEntityStore.nordeViaDao().insertAll(listOf(NordeViaEntity("268451910", 1, 0, "", "media", 1, 0, 0)))

        Scanner.scanAll()

        // The setting is written off the test thread, so it is polled every 20 ms for up to five
        // seconds. A setting still missing then fails at the !! below.
        val end = System.currentTimeMillis() + 5_000
        var saved: String? = null
        while (saved == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            saved = Settings.Secure.getString(app.contentResolver, "ums_delete_268451910")
        }
        val setting = JSONObject(saved!!)
        assertEquals(1, setting.getInt("closeEntry"))
        assertEquals(0, setting.getInt("serviceSwitch"))
    }
}
