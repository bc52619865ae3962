package com.oplus.ums.card.middle.auth

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.garsatia.server.repository.util.OcsCacheHelperTest
import com.oplus.ums.card.configuration.di.CardConfigDiModule
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The OCS check of card packages, by the OCS app or by the built-in (AAR) check, as the cloud config says. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the check binds the process-wide CommonUtils to this test's Koin.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.middle.auth"])
class AuthManagerImplTest {

    @After
    fun tearDown() = stopKoin()

    /** The cloud's ocs.alwaysAar, stored before the manager starts, holds from its first check. */
    @Test
    fun theStoredAlwaysAarFlagChoosesTheBuiltInCheckFromTheStart() {
        val app = RuntimeEnvironment.getApplication()
        // the OCS app on the device supports the check and serves it: it authorises the host asked about below
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.ocs"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.oplus.ocs"
                metaData = Bundle().apply { putInt("ocs_support", 1) }
            }
        })
        Robolectric.setupContentProvider(OcsCacheHelperTest.FakeOcs::class.java, "com.oplus.ocs.out.OpenCapabilityProvider")
        app.getSharedPreferences("pref_local_server_config", Context.MODE_PRIVATE).edit()
            .putString("config.common\$ocs.alwaysAar", "1").commit()
        startCardConfigKoin(CardConfigModules.cardConfigModule, CardConfigDiModule.module)

        // the built-in check has no OCS service on this device, so it authorises nothing
        val authorised = get<AuthManager>(AuthManager::class.java).authenticate(listOf(OcsCacheHelperTest.GRANTED), false)
        assertEquals(emptyList<String>(), authorised)
    }
}
