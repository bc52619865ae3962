package com.oplus.utrace.core.provider

import android.os.Bundle
import com.oplus.ums.stopProgram
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.cloud.CloudPropertiesEntity
import com.oplus.utrace.core.cloud.CloudPropertiesManager
import com.oplus.utrace.core.utils.SwitchUtils
import com.oplus.utrace.lib.SdkConfigData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Started as the program starts (UmsApplication from the manifest, whose start hands the trace core its flags): the
 * apps' utrace SDKs ask UTraceProvider's authority for their config.
 */
@RunWith(RobolectricTestRunner::class)
class UTraceProviderTest {
    private val authority = "com.oplus.garsatia.ums.utrace.provider"

    private fun call(method: String): Bundle = RuntimeEnvironment.getApplication().contentResolver.call(authority, method, null, null)!!

    private fun sdkConfig(): SdkConfigData =
        SdkConfigData.createFromJSONString(call("query_sdk_config").getString(SdkConfigData.KEY_SDK_CONFIG)!!)!!

    private fun properties(vararg values: Pair<String, String>) =
        CloudPropertiesManager.saveProperties(values.map { (k, v) -> CloudPropertiesEntity().apply { key = k; value = v } })

    @After
    fun tearDown() {
        properties("global_enable" to "false", "log_enable" to "false", "log_expire_days" to "7")
        UTraceManagerApp.externalFlags = null
        SwitchUtils.reset()
        stopProgram()
    }

    @Test
    fun aCloudConfigThatEnablesTracingReachesTheSdksAndOnlyKeyAppsGetTracing() {
        val app = RuntimeEnvironment.getApplication()
        // the cloud's "properties" config as it arrives; the core's switches are read again after their 15 s cache
        properties("global_enable" to "true", "log_enable" to "true", "log_expire_days" to "3")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15))

        assertTrue(call("is_enabled").getBoolean("is_enabled"))
        val logConfig = call("get_log_config")
        assertTrue(logConfig.getBoolean("is_valid"))
        assertTrue(logConfig.getBoolean("log_enabled"))
        assertEquals(3, logConfig.getInt("log_expire_days"))
        assertEquals(100, logConfig.getInt("max_log_files_mb"))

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
