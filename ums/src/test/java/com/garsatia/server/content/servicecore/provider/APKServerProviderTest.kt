/*
 * Checks the APK server provider through the content resolver. Capabilities stored in either the
 * safe repository or the cache repository are returned by the package-and-capability call, and all
 * answers stop once the main switch is off. setUp creates the provider under the authority that
 * base uses and turns the switch on before each test, so every test starts with the provider
 * answering.
 */
package com.garsatia.server.content.servicecore.provider

import android.app.Application
import android.net.Uri
import android.os.Bundle
import app.card.util.RecentItemLog
import app.repository.dao.SafeServiceInfoRepository
import app.repository.dao.ServiceInfoRepository
import app.service.entity.ApkServiceCacheEntity
import app.service.entity.ApkServiceEntity
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class APKServerProviderTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val base = Uri.parse("content://com.oplus.garsatia.ums.APKServerProvider")

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        Robolectric.buildContentProvider(APKServerProvider::class.java).create("com.oplus.garsatia.ums.APKServerProvider")
        MainSwitchStatusHelper.setStatus(true)
    }

    /**
     * Asks the provider's call method for the capability keyed by package and capKey and reads the
     * reply's res string; the result is null when there is no reply or no res.
     */
    private fun capability(packageName: String, capKey: String): String? =
        app.contentResolver.call(base, "queryWithPackageAndApiName", null, Bundle().apply {
            putString("packageName", packageName)
            putString("capKey", capKey)
        })?.getString("res")

    @Test
    fun appsQueryTheStoredCapabilitiesThroughTheAuthority() {
        SafeServiceInfoRepository().insertAll(
            mutableListOf(ApkServiceEntity("svc", "1", "com.maps.route", "route", "1", "1", "", "", "{\"uri\":\"maps://route\"}", "", "com.maps"))
        )
        // QUERY_SELECT, with com.maps.route as its only selection argument, finds the single
        // inserted row.
        app.contentResolver.query(Uri.withAppendedPath(base, "QUERY_SELECT"), null, null, arrayOf("com.maps.route"), null)!!.use {
            assertEquals(1, it.count)
        }
        assertEquals("{\"uri\":\"maps://route\"}", capability("com.maps", "route"))
    }

    @Test
    fun aFreshCachedCapabilityAnswersAndMovesToTheRecentListWhileTheSwitchIsOn() {
        ServiceInfoRepository().insert(
            ApkServiceCacheEntity("2", "com.taxi.call", "call", "", "", "", "", "{\"uri\":\"taxi://call\"}", System.currentTimeMillis(), "2", 1, "com.taxi.call")
        )
        assertEquals("{\"uri\":\"taxi://call\"}", capability("com.taxi", "call"))
        assertEquals("com.taxi.call" to "{\"uri\":\"taxi://call\"}", RecentItemLog.items.first { it.first == "com.taxi.call" })

        // With the switch off, the same capability, the QUERY_ALL cursor and a call without extras
        // all come back empty: null, null, and a bundle with no res key.
        MainSwitchStatusHelper.setStatus(false)
        assertNull(capability("com.taxi", "call"))
        assertNull(app.contentResolver.query(Uri.withAppendedPath(base, "QUERY_ALL"), null, null, null, null))
        assertFalse(app.contentResolver.call(base, "queryWithPackageAndApiName", null, null)!!.containsKey("res"))
    }
}
