/*
 * Tests OcsCacheHelper against a fake capability provider registered as a content provider.
 * addHost makes the package manager resolve a host for the seedling-card intent. loadCache then
 * asks the provider about those hosts, records each answered package with its code in the static
 * cache, and marks the cache initialized. getGrantedEntries keeps entries with code 1001.
 * checkPackagePermission drops a cached host the provider no longer answers for. @Before resets
 * the shared static cache and flag so tests do not see each other's entries.
 */
package com.garsatia.server.repository.util

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The OCS permission cache: the seedling card hosts are checked with the open-capability service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OcsCacheHelperTest {

    /** The device's open-capability service: 1001 for the authorised host, 1002 for the other known one. */
    class FakeOcs : ContentProvider() {
        /**
         * Ignores method and arg; the extras must carry the package-name array, or the !! throws.
         * Names and codes are returned as parallel arrays in the same order.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            // a package the service doesn't know gets no answer
            val names = extras!!.getStringArray("capability_package_names")!!.filter { it in KNOWN }.toTypedArray()
            return Bundle().apply {
                putStringArray("capability_package_names", names)
                // 1001 only for GRANTED, 1002 for OTHER; packages outside KNOWN were already
                // filtered out.
                putIntArray("capability_error_codes", names.map { if (it == GRANTED) 1001 else 1002 }.toIntArray())
            }
        }

        /**
         * The remaining provider methods are not used by these tests and return empty answers.
         */
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Registers pkg as a resolver of the seedling-card action, with a provider named
     * <pkg>.SeedlingProvider in that package.
     */
    private fun addHost(app: Application, pkg: String) {
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent("com.oplus.seedling.action.SEEDLING_CARD"),
            ResolveInfo().apply {
                providerInfo = ProviderInfo().apply {
                    packageName = pkg
                    name = "$pkg.SeedlingProvider"
                    applicationInfo = ApplicationInfo().apply { packageName = pkg }
                }
            })
    }

    @Before
    fun emptyCache() {
        // cache and initialized are shared object state, so each test starts empty and unready.
        OcsCacheHelper.cache.clear()
        OcsCacheHelper.initialized = false
    }

    @Test
    fun loadCacheKeepsEveryHostWithItsCodeAndOnlyTheAuthorisedOneIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        addHost(app, GRANTED)
        addHost(app, OTHER)
        // The fake provider is registered under the authority that loadCache calls.
        Robolectric.setupContentProvider(FakeOcs::class.java, "com.oplus.ocs.out.OpenCapabilityProvider")

        val cache = OcsCacheHelper.loadCache(app)

        assertEquals(setOf(GRANTED, OTHER), cache.keys)
        assertEquals(listOf(GRANTED), OcsCacheHelper.getGrantedEntries().map { it.pkgName })
        assertTrue(OcsCacheHelper.initialized)
        // a host the service no longer answers for leaves the cache
        OcsCacheHelper.cache["com.example.gone"] = OcsCacheHelper.CheckedPkgBean("com.example.gone", 1001, 0L)
        // With no answer for the host, the check fails and the stale entry is evicted.
        assertFalse(OcsCacheHelper.checkPackagePermission(app, "com.example.gone"))
        assertFalse(OcsCacheHelper.cache.containsKey("com.example.gone"))
    }

    @Test
    fun withoutTheServiceNothingIsCachedAndTheCacheStaysUnready() {
        val app = RuntimeEnvironment.getApplication()
        // A host resolves but no provider is registered, so loadCache gets no answer, returns an
        // empty map and leaves initialized false.
        addHost(app, GRANTED)

        assertTrue(OcsCacheHelper.loadCache(app).isEmpty())
        assertFalse(OcsCacheHelper.initialized)
    }

    companion object {
        const val GRANTED = "com.example.host"
        const val OTHER = "com.example.other"
        /**
         * The packages FakeOcs answers for; anything else is left out of its reply.
         */
        val KNOWN = setOf(GRANTED, OTHER)
    }
}
