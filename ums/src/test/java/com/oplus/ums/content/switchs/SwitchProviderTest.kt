package com.oplus.ums.content.switchs

import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Started as the program starts (UmsApplication from the manifest): the assistant turns the UMS's XiaoBu switch off
 * through SwitchProvider's authority; a caller without the assistant permission changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
class SwitchProviderTest {
    private val uri = Uri.parse("content://com.oplus.garsatia.ums.SwitchProvider")

    @After
    fun tearDown() = stopProgram()

    @Test
    fun onlyTheAssistantTurnsTheXiaobuSwitchOff() {
        val app = RuntimeEnvironment.getApplication()
        SwitchStatusFull.instance.xiaobuSwitch = true
        val off = Bundle().apply { putBoolean("switch_status", false) }
        assertTrue(app.contentResolver.call(uri, "switchAll", null, off)!!.getBoolean("result"))
        assertTrue(SwitchStatusFull.instance.xiaobuSwitch)

        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        app.contentResolver.call(uri, "switchAll", null, off)
        assertFalse(SwitchStatusFull.instance.xiaobuSwitch)
    }
}
