/*
 * Feeds ValviNexConfigUpdater three cloud config files in turn and checks its whitelist and
 * blacklist after each one. Each file is JSON holding a version and one service per list. The
 * lists change only when the version is higher than the last one applied: version 5 twice keeps
 * the first lists, and version 6 replaces both.
 */
package valvinex

import android.app.Application
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValviNexConfigUpdaterTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * TemporaryFolder gives each call a new file and deletes it after the test.
     */
    private fun configFile(version: Long, white: String, black: String): File = folder.newFile().apply {
        writeText(
            """{"version":$version,""" +
                """"whitelist_services":[{"serviceId":"$white","desc":"","fulfillTimeType":0}],""" +
                """"blacklist_services":[{"serviceId":"$black","desc":"","fulfillTimeType":0}]}"""
        )
    }

    @Test
    fun cloudFileReplacesTheListsOnlyWithAHigherVersion() {
        ValviNexConfigUpdater.onFileUpdated(configFile(5, "white.a", "black.a"))
        assertEquals(listOf("white.a"), ValviNexConfigUpdater.whitelist)
        assertEquals(listOf("black.a"), ValviNexConfigUpdater.blacklist)

        // An equal version does not count as newer, so white.b is ignored.
        ValviNexConfigUpdater.onFileUpdated(configFile(5, "white.b", "black.b"))
        assertEquals(listOf("white.a"), ValviNexConfigUpdater.whitelist)

        ValviNexConfigUpdater.onFileUpdated(configFile(6, "white.c", "black.c"))
        assertEquals(listOf("white.c"), ValviNexConfigUpdater.whitelist)
        assertEquals(listOf("black.c"), ValviNexConfigUpdater.blacklist)
    }
}
