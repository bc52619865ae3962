package com.oplus.ums.content.intent

import android.app.Application
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostPidProviderTest {

    private val uri = Uri.parse("content://com.oplus.garsatia.ums.HostPidProvider")

    @Test
    fun aPermittedCallerIsToldTheUmsProcessIdsAndOthersNothing() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        assertNull(app.contentResolver.call(uri, "queryHostPids", null, null)?.getIntegerArrayList("bundle_key_ums_pid_set"))

        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        val pids = app.contentResolver.call(uri, "queryHostPids", null, null)!!.getIntegerArrayList("bundle_key_ums_pid_set")
        assertEquals(listOf(android.os.Process.myPid()), pids)
    }
}
