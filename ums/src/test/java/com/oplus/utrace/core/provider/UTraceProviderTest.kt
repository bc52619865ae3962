package com.oplus.utrace.core.provider

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.oplus.utrace.core.UTraceExternalFlags
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.cloud.CloudPropertiesEntity
import com.oplus.utrace.core.cloud.CloudPropertiesManager
import com.oplus.utrace.core.utils.SwitchUtils
import com.oplus.utrace.lib.SdkConfigData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UTraceProviderTest {
    private val authority = "com.oplus.garsatia.ums.utrace.provider"

    private lateinit var provider: UTraceProvider

    // as the binder hands a caller's call to the provider (Robolectric's resolver takes the three-argument call)
    private fun call(method: String): Bundle = provider.call(authority, method, null, null)!!

    private fun sdkConfig(): SdkConfigData =
        SdkConfigData.createFromJSONString(call("query_sdk_config").getString(SdkConfigData.KEY_SDK_CONFIG)!!)!!

    @Test
    fun cloudPropertiesReachTheLogConfigAndOnlyKeyAppsGetTracing() {
        val app = RuntimeEnvironment.getApplication()
        UTraceManagerApp.setUTraceExternalFlags(object : UTraceExternalFlags {
            override fun allowCloudData() = true
            override val isDomestic = true
            override val osVersion = 14
            override val buildType = "user"
        })
        SwitchUtils.reset()
        // the cloud's "properties" config as it arrives
        CloudPropertiesManager.saveProperties(listOf("global_enable" to "true", "log_expire_days" to "3").map { (k, v) ->
            CloudPropertiesEntity().apply { key = k; value = v }
        })
        provider = Robolectric.buildContentProvider(UTraceProvider::class.java)
            .create(ProviderInfo().apply { authority = this@UTraceProviderTest.authority }).get()

        val logConfig = call("get_log_config")
        assertTrue(logConfig.getBoolean("is_valid"))
        assertEquals(3, logConfig.getInt("log_expire_days"))
        assertEquals(100, logConfig.getInt("max_log_files_mb"))
        assertTrue(call("is_enabled").getBoolean("is_enabled"))

        // an app that is no key app gets tracing switched off, this app keeps it
        shadowOf(app.packageManager).setPackagesForUid(20001, "com.example.other")
        shadowOf(app.packageManager).setPackagesForUid(20002, "com.oplus.garsatia.ums")
        ShadowBinder.setCallingUid(20001)
        val other = sdkConfig()
        assertFalse(other.enabled)
        assertEquals(3, other.hLogCtrl!!.expireDays)
        ShadowBinder.setCallingUid(20002)
        assertTrue(sdkConfig().enabled)
    }
}
