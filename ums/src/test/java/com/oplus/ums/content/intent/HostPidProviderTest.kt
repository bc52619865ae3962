/*
 * Robolectric tests of the host-pid provider, called through its authority with
 * contentResolver.call. The first test checks that queryHostPids hands back this process's pid
 * list only once the caller holds the assistant permission. The second test records a host's pid
 * with the card types it pulls and waits until the provider reports that host. It then reports the
 * pid killed and checks that only results created before that call are removed. Both tests set
 * UmsEnv.applicationContext first. The second test also creates the providers it needs and empties
 * the result table, so leftover rows cannot change its count.
 */
package com.oplus.ums.content.intent

import android.app.Application
import android.net.Uri
import androidx.core.os.bundleOf
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.oplus.ums.CardConfigs
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.hostpid.HostPidService
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Without the permission the call may return no bundle or a bundle without the list; the
        // safe call turns both cases into null, which the assertion accepts.
        assertNull(app.contentResolver.call(uri, "queryHostPids", null, null)?.getIntegerArrayList("bundle_key_ums_pid_set"))

        // The caller and the provider are the same Robolectric application, so granting the
        // permission to the application covers the caller.
        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        val pids = app.contentResolver.call(uri, "queryHostPids", null, null)!!.getIntegerArrayList("bundle_key_ums_pid_set")
        // The test runs in one process, so the expected list is exactly this process's pid.
        assertEquals(listOf(android.os.Process.myPid()), pids)
    }

    @Test
    fun aKilledHostsCardTypeLosesTheResultsCreatedUntilTheCall() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        AppContextHolder.init(app)
        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        Robolectric.buildContentProvider(HostPidProvider::class.java).create(uri.authority)
        // Leaves only the two rows inserted below, so the final list holds only what the kill
        // left.
        CloudEntityManager.resultDao.clear()
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        // a host's card call records its pid with the card types it pulls, as CardServiceServerProvider does;
        // its card type 200 is service 100's card, whose results go
        ComponentManager.getService(HostPidService::class.java)!!.updatePidList("com.host", 4321, listOf("200"))
        // The pid update may complete asynchronously; waiting until the host map names com.host
        // lets the kill report below find it. await returns silently on timeout.
        await { "com.host" in app.contentResolver.call(uri, "queryHostPids", null, null)!!.getSerializable("bundle_key_host_pid_map") as Map<*, *> }
        // Worked case: "old" is created 1 s before now and "new" 60 s after now. The kill call
        // happens between the two times, so "old" goes and "new" stays.
        val now = System.currentTimeMillis()
        CloudEntityManager.resultDao.insertAll(
            listOf(ResultEntity("weather", "old", cardType = 100, createTime = now - 1000), ResultEntity("weather", "new", cardType = 100, createTime = now + 60_000))
        )

        // The killed pids are passed as a HashMap of HashSet, which a Bundle carries as
        // Serializable.
        app.contentResolver.call(uri, "sendKilledPidsToUms", null, bundleOf("bundle_key_host_pid_map" to hashMapOf("com.host" to hashSetOf(4321))))
        await { CloudEntityManager.resultDao.getAll().orEmpty().none { it.serviceInstanceId == "old" } }
        assertEquals(listOf("new"), CloudEntityManager.resultDao.getAll()!!.map { it.serviceInstanceId })
    }

    /**
     * Polls every 20 ms until the condition holds or 5 s pass; it never fails by itself, so the
     * assertion that follows decides the outcome.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}
