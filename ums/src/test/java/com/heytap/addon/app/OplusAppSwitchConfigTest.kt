package com.heytap.addon.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An app-switch config keeps the packages and the activities it watches apart. */
@RunWith(RobolectricTestRunner::class)
class OplusAppSwitchConfigTest {
    @Test
    fun thePackagesAddedAreThePackageSet() {
        val config = OplusAppSwitchConfig()
        config.addAppConfig(OplusAppSwitchConfig.TYPE_ACTIVITY, listOf("com.a.Main"))
        config.addAppConfig(OplusAppSwitchConfig.TYPE_PACKAGE, listOf("com.b"))
        assertEquals(setOf("com.b"), config.packageSet)
    }
}
