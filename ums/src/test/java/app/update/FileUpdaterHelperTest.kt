package app.update

import android.app.Application
import app.update.FileUpdater.FileUpdaterHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The version gate every cloud file updater passes before it takes a new file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUpdaterHelperTest {

    @Test
    fun onlyAStrictlyHigherNumericVersionIsNewer() {
        assertTrue(FileUpdaterHelper.isNewerLongVersion("12", "11", 0))
        assertFalse(FileUpdaterHelper.isNewerLongVersion("11", "11", 0))
        // A missing or unreadable current version falls back to the default.
        assertTrue(FileUpdaterHelper.isNewerLongVersion("5", "abc", 0))
        assertFalse(FileUpdaterHelper.isNewerLongVersion("5", null, 9))
        // An unreadable new version is never newer.
        assertFalse(FileUpdaterHelper.isNewerLongVersion("v2", "1", 0))
        // The Int form refuses what does not fit an Int; the Long form takes it.
        assertFalse(FileUpdaterHelper.isNewerIntVersion("3000000000", "1", 0))
        assertTrue(FileUpdaterHelper.isNewerLongVersion("3000000000", "1", 0))
    }
}
