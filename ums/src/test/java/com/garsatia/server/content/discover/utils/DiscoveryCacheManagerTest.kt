/*
 * Checks that DataConfigListUpdater routes named entries to DiscoveryCacheManager. The discovery
 * intent entry replaces the intent config, with fields it omits, such as maxCacheCount, keeping
 * 20. The special intent entry replaces the special config.
 */
package com.garsatia.server.content.discover.utils

import android.app.Application
import com.garsatia.server.lifemanager.cloudconfig.ConfigData
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoveryCacheManagerTest {

    @Test
    fun aDataConfigChangeReplacesTheDiscoveryIntentConfigs() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Before any cloud config the limit is 10.
        assertEquals(10, DiscoveryCacheManager.intentConfig.requestLimitCount)
        DataConfigListUpdater.onConfigUpdated(
            listOf(
                ConfigData("discoveryIntentConfig", "{\"requestLimitCount\":3}"),
                ConfigData("specialIntentConfig", "{\"version\":2,\"special_case\":[{\"action\":\"a\",\"update_time\":5}]}")
            )
        )
        val end = System.currentTimeMillis() + 5000
        // The special config lands later, so the test polls every 20 ms, for up to five seconds,
        // until its version is 2.
        while (DiscoveryCacheManager.specialConfig.version != 2L && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(3, DiscoveryCacheManager.intentConfig.requestLimitCount)
        assertEquals(20, DiscoveryCacheManager.intentConfig.maxCacheCount)
        assertEquals("a", DiscoveryCacheManager.specialConfig.specialCase.single().action)
    }
}
