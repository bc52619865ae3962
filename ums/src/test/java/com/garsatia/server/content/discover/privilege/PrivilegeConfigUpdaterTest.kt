/*
 * Checks that PrivilegeConfigUpdater stores the service ids of a JSON cloud file in shared
 * preferences as a JSON array, dropping empty ids. A second file with the same version is ignored.
 */
package com.garsatia.server.content.discover.privilege

import android.app.Application
import app.prefs.SharedPrefs
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivilegeConfigUpdaterTest {

    @Test
    fun theCloudPrivilegeFileKeepsItsServiceIdsAndANotNewerVersionChangesNothing() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

        PrivilegeConfigUpdater.onFileUpdated(file("p2", """{"version":2,"data":[{"serviceId":"weather"},{"serviceId":""}]}"""))
        assertEquals("[\"weather\"]", SharedPrefs.getString("privilege_config"))

        // Same version 2 as stored, so taxi is not taken: only a strictly higher version replaces
        // the list.
        PrivilegeConfigUpdater.onFileUpdated(file("p2b", """{"version":2,"data":[{"serviceId":"taxi"}]}"""))
        assertEquals("[\"weather\"]", SharedPrefs.getString("privilege_config"))
    }
}
