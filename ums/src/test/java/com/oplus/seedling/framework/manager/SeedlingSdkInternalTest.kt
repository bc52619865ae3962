package com.oplus.seedling.framework.manager

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.InstallMonitorCallback
import com.oplus.seedling.sdk.manager.IInitManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedlingSdkInternalTest {

    /**
     * The system UI, a seedling host, loads the plug-in's entry by its class and starts it: with the
     * UMS's headset switch on (and the UMS declaring its headset speech), the plug-in starts the
     * UMS's headset service.
     */
    @Test
    fun hostStartsThePluginWhichStartsTheUmsHeadsetService() {
        val app = RuntimeEnvironment.getApplication()
        // The UMS is the app itself: its meta-data declares the headset speech.
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.oplus.garsatia.ums").applicationInfo!!.metaData =
            Bundle().apply { putBoolean("isSupportXiaobuTts", true) }
        Settings.Secure.putInt(app.contentResolver, "key_start_headset_service", 1)
        SeedlingSdk.entrancePkgName = "com.android.systemui"

        val entry = Class.forName("com.oplus.seedling.framework.manager.SeedlingSdkInternal")
            .getField("INSTANCE").get(null) as IInitManager
        assertEquals("16.50.21", entry.exchangeVersion("1.0.36", "1000036")[0])
        entry.initSdk(app, object : InstallMonitorCallback {
            override fun onUmsUpdated() {}
            override fun onSdkInternalInited(isInited: Boolean) {}
        })
        var started: Intent? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedService
            if (started != null) break
            Thread.sleep(20)
        }
        assertEquals("com.oplus.ums.BIND_HEADSET_SERVICE", started?.action)
        assertEquals("com.oplus.garsatia.ums", started?.`package`)
        entry.releaseSdk()
    }
}
