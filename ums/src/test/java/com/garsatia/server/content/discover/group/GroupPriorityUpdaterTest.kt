/*
 * Checks how GroupPriorityUpdater reads a cloud text file. Comment lines are skipped, the first
 * other line is the version, and each group line holds a name, a priority and a third field. A
 * file whose version is below the stored one changes nothing. A higher version replaces all
 * priorities and the stored version.
 */
package com.garsatia.server.content.discover.group

import android.app.Application
import com.garsatia.server.common.utils.AcSharedPreferences
import com.garsatia.server.common.utils.GroupPriorityUtils
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupPriorityUpdaterTest {

    private fun file(text: String) = File.createTempFile("service_group_priority", ".txt").apply { writeText(text) }

    @Test
    fun aNewerCloudFileReplacesTheGroupPrioritiesAndAnOlderOneIsIgnored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The blank line is skipped and spaces around fields are trimmed, so "subdomain_news , 2 ,
        // y" gives priority 2.
        GroupPriorityUpdater.onFileUpdated(file("# groups\n3\nweather, 1, x\n\nsubdomain_news , 2 , y\nbad,line\n"))
        assertEquals("3", AcSharedPreferences.getString("service_group_version"))
        assertEquals("1", GroupPriorityUtils.getGroupPriority("weather"))
        assertEquals("2", GroupPriorityUtils.getGroupPriority("subdomain_news"))

        GroupPriorityUpdater.onFileUpdated(file("2\nweather, 5, x\n"))
        assertEquals("1", GroupPriorityUtils.getGroupPriority("weather"))

        // a newer config drops the priorities it no longer names
        GroupPriorityUpdater.onFileUpdated(file("4\nweather, 5, x\n"))
        assertEquals("5", GroupPriorityUtils.getGroupPriority("weather"))
        assertNull(GroupPriorityUtils.getGroupPriority("subdomain_news"))
        assertEquals("4", AcSharedPreferences.getString("service_group_version"))
    }
}
