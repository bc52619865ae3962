/*
 * Checks that getMetaDataFromApp reads a boolean from another installed package's application
 * meta-data, rather than returning the default it is given.
 */
package app.groupcard.permission

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetaDataTest {

    @Test
    fun aFlagThatAnotherAppDeclaresInItsMetaDataIsReadAsDeclared() {
        val app = RuntimeEnvironment.getApplication()
        // The fake package's application info carries advice_combine set to true. The default
        // passed below is false, so only a real read of the meta-data makes the assertion pass.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.coloros.assistantscreen"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.coloros.assistantscreen"
                metaData = Bundle().apply { putBoolean("advice_combine", true) }
            }
        })

        assertTrue(app.getMetaDataFromApp("com.coloros.assistantscreen", "advice_combine", Boolean::class, false))
    }
}
