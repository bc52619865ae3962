/*
 * Tests SwitchProviderHelper against a fake settings provider under the advice settings authority,
 * which records each call's method and extras in a shared queue. setUp resets the combine-version
 * cache and the main switch status to false and clears recorded calls, so each test starts from
 * the same flags. The first test shows that an unconfirmed state notice is followed by a call
 * listing which cached subdomains are enabled and which are disabled. The second checks brand code
 * lookup from the subdomain table.
 */
package com.garsatia.server.content.discover.discover.switchs

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity
import com.oplus.ums.common.switches.CombineVersionHelper
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwitchProviderHelperTest {

    /** The assistant's settings provider: it does not confirm the state notice, and records the calls. */
    class SettingsProvider : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            calls.add(method to extras)
            return null
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        /**
         * The queue sits in the companion because Robolectric creates the provider, yet the test
         * must read what it records. A blocking queue lets the test wait for calls made on another
         * thread.
         */
        val calls = LinkedBlockingQueue<Pair<String, Bundle?>>()
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        CombineVersionHelper.cachedResult = false
        MainSwitchStatusHelper.setStatus(false)
        Robolectric.buildContentProvider(SettingsProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.advice.settings" })
        // Cleared after the provider is created, so only calls made during the test remain.
        calls.clear()
    }

    @Test
    fun unconfirmedNoticeRechecksTheSavedSubdomainsFromTheCloudCache() {
        val now = System.currentTimeMillis()
        // Only weather and taxi get rows; music has none.
        SafeSubdomainServiceDao().insertSubdomainServices(
            mutableListOf(
                SubdomainServiceEntity("weather", 5, brandCodes = "emptyBrandCodes", createTime = now),
                SubdomainServiceEntity("taxi", 15, createTime = now)
            )
        )
        // The cached list is split on & into weather, taxi and music.
        SharedPrefsUtils.put(RuntimeEnvironment.getApplication(), "subdomainList", "weather&taxi&music")

        SwitchProviderHelper.notifyAdviceSettingsToCheckSubdomain()

        // The first call is the state notice; its null reply leads to the second call.
        assertEquals("ums_service_state_changed", calls.poll(5, TimeUnit.SECONDS)?.first)
        val (method, data) = calls.poll(5, TimeUnit.SECONDS)!!
        assertEquals("subDomainEnableStatusChange", method)
        // Only weather comes out enabled, each id prefixed with context_aware_. Taxi, which has a
        // row, and music, which has none, are both disabled, in the cached order.
        assertEquals(listOf("context_aware_weather"), data!!.getStringArrayList("enable_sub_domain_ids"))
        assertEquals(listOf("context_aware_taxi", "context_aware_music"), data.getStringArrayList("disable_sub_domain_ids"))
    }

    @Test
    fun freshCachedBrandCodesOfRowsWithoutAPackageAreSplitOnce() {
        val now = System.currentTimeMillis()
        SafeSubdomainServiceDao().insertSubdomainServices(
            mutableListOf(
                SubdomainServiceEntity("pay", 5, brandCodes = "a,b", createTime = now),
                SubdomainServiceEntity("pay", 5, brandCodes = "b", createTime = now)
            )
        )
        // Two fresh rows for pay give "a,b" and "b"; the result lists each code once, in
        // first-seen order.
        assertEquals(listOf("a", "b"), SwitchProviderHelper.getBrandCodes("pay"))
    }
}
