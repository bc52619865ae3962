package com.oplus.ums.common.rus

import android.content.Intent
import android.os.Looper
import com.oplus.ums.groupcard.defaultservice.registerRusDataChangedReceiver
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest): the ROM update service broadcasts the configs it
 * updated; the default services' listener is told of its own config and of no other.
 */
@RunWith(RobolectricTestRunner::class)
class RusClientTest {

    @After
    fun tearDown() = stopProgram()

    private fun updated(vararg configs: String) = Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf(*configs))

    @Test
    fun anUpdateOfTheDefaultServicesConfigTellsItsListener() {
        RusClient.mInstance = null
        val app = RuntimeEnvironment.getApplication()
        val told = CountDownLatch(1)
        registerRusDataChangedReceiver(app) { told.countDown() }

        app.sendBroadcast(updated("app_ums_other_config"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(told.await(300, TimeUnit.MILLISECONDS))

        app.sendBroadcast(updated("app_ums_other_config", "app_ums_group_card_default_services"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(told.await(5, TimeUnit.SECONDS))
    }
}
