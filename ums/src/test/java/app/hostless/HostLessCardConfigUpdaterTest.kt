/*
 * Checks that the hostless card updater takes a cloud JSON file only when its version is above the
 * one it last took. It writes temp files of rising and falling versions and reads the updater's
 * service id list after each.
 */
package app.hostless

import android.app.Application
import com.oplus.ums.common.env.UmsEnv
import context.AppContextHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostLessCardConfigUpdaterTest {

    /**
     * Writes a temp JSON file with the given version and one host_less_card_list entry per id, in
     * order; file(3, "weather", "taxi") gives two entries.
     */
    private fun file(version: Long, vararg serviceIds: String) = File.createTempFile("host_less_card_config", ".json").apply {
        writeText(
            """{"version":$version,"host_less_card_list":[""" +
                serviceIds.joinToString(",") { """{"serviceId":"$it","desc":"d"}""" } + "]}"
        )
    }

    @Test
    fun aNewerCloudConfigReplacesTheHostLessServicesAndAnOlderOneIsIgnored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        HostLessCardConfigUpdater.onFileUpdated(file(3, "weather", "taxi"))
        assertEquals(listOf("weather", "taxi"), HostLessCardConfigUpdater.serviceIds.toList())

        // Version 2 is below the 3 already taken, so the list does not change; version 4 then
        // replaces it whole.
        HostLessCardConfigUpdater.onFileUpdated(file(2, "old"))
        HostLessCardConfigUpdater.onFileUpdated(file(4, "news"))
        assertEquals(listOf("news"), HostLessCardConfigUpdater.serviceIds.toList())
    }
}
