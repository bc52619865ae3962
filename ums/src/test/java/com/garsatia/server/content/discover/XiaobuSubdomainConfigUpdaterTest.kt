/*
 * Checks that the subdomain config updater takes a JSON cloud file with a higher version, exposes
 * its data list and saves the raw text in shared preferences. It then keeps that config against a
 * lower version, a higher version with an empty list and a higher version whose data is not a
 * list.
 */
package com.garsatia.server.content.discover

import android.app.Application
import app.prefs.SharedPrefs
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
class XiaobuSubdomainConfigUpdaterTest {

    /**
     * Each call writes a fresh temp file, so earlier files are never overwritten.
     */
    private fun file(text: String) = File.createTempFile("xiaobu_subdomain_config", ".json").apply { writeText(text) }

    @Test
    fun aNewerCloudConfigIsTakenAndKeptAndOlderOrInvalidOnesAreIgnored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val newer = """{"version":10002,"data":["sub_a","sub_b"]}"""
        XiaobuSubdomainConfigUpdater.onFileUpdated(file(newer))
        assertEquals(listOf("sub_a", "sub_b"), XiaobuSubdomainConfigUpdater.config?.data)
        assertEquals(newer, SharedPrefs.getString("xiaobu_subdomain_config")?.trim())

        XiaobuSubdomainConfigUpdater.onFileUpdated(file("""{"version":10001,"data":["old"]}"""))
        XiaobuSubdomainConfigUpdater.onFileUpdated(file("""{"version":20000,"data":[]}"""))
        XiaobuSubdomainConfigUpdater.onFileUpdated(file("""{"version":9999999,"data":"x"}"""))
        assertEquals(10002L, XiaobuSubdomainConfigUpdater.version)
        assertEquals(listOf("sub_a", "sub_b"), XiaobuSubdomainConfigUpdater.config?.data)
    }
}
