package com.oplus.ums.content.intent

import android.os.Bundle
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Started as the program starts (UmsApplication from the manifest): a client asks IntentProvider, through its
 * authority, what the UMS supports, as its meta-data declares, and an app that is neither an entrance nor a known
 * service has its intents refused.
 */
@RunWith(RobolectricTestRunner::class)
class IntentProviderTest {
    private val authority = "com.oplus.pantanal.ums.IntentProvider"

    @After
    fun tearDown() = stopProgram()

    @Test
    fun theFluidCloudIsSupportedOnlyWithTheSeedlingCardsAsTheMetaDataDeclares() {
        val app = RuntimeEnvironment.getApplication()
        val meta = Bundle().apply { putBoolean("isNordeViaSupport", true) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = meta
        assertFalse(app.contentResolver.call(authority, "isNordeViaSupport", null, null)!!.getBoolean("is_fluid_cloud_support"))

        meta.putBoolean("isSeedlingCardSupport", true)
        assertTrue(app.contentResolver.call(authority, "isNordeViaSupport", null, null)!!.getBoolean("is_fluid_cloud_support"))
    }

    @Test
    fun intentsOfAnUnknownAppAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        val extras = Bundle().apply { putString("intentValue", """[{"action":"garsatia.intent.test.ACTION","timestamp":1}]""") }
        assertEquals(0, app.contentResolver.call(authority, "start_intents", null, extras)!!.getInt("result"))
    }
}
