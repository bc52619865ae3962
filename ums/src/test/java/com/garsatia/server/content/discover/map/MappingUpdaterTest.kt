/*
 * Checks that MappingUpdater reads action, service id and domain per line after a version line and
 * exposes service-to-domain pairs. A later file with a lower version, 2 after 3, leaves the
 * mapping unchanged.
 */
package com.garsatia.server.content.discover.map

import android.app.Application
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
class MappingUpdaterTest {

    @Test
    fun aNewerMappingFileFromTheCloudReplacesTheServiceDomainsAndAnOlderOneDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        // Files go to the app cache under distinct names, so the second never overwrites the
        // first.
        fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

        MappingUpdater.onFileUpdated(file("v3", "# action, serviceId, domain\n3\ngo_out,weather,life\ngo_out,taxi,travel\n"))
        assertEquals(mapOf("weather" to "life", "taxi" to "travel"), MappingUpdater.queryServiceDomains())

        MappingUpdater.onFileUpdated(file("v2", "2\ngo_out,music,media\n"))
        assertEquals(mapOf("weather" to "life", "taxi" to "travel"), MappingUpdater.queryServiceDomains())
    }
}
