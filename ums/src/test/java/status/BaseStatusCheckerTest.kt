/*
 * Registers two callbacks on a MetisEnhanceStatus checker, removes one, then changes the secure
 * setting metis_strengthen_service_toggle and posts a change for its URI. The callback that stays
 * must still hear the change, with onChanged true. So removing one callback must not stop
 * notifications to the others.
 */
package status

import android.app.Application
import android.provider.Settings
import app.groupcard.permission.StatusType
import app.groupcard.permission.StatusCallback
import app.permission.status.MetisEnhanceStatus
import garsatia.app.groupcard.CardGroupSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseStatusCheckerTest {

    @Test
    fun aCallbackStillHearsStatusChangesAfterAnotherCallbackIsRemoved() {
        val context = RuntimeEnvironment.getApplication()
        // Set before the checker is built, so the context is already there when the checker needs
        // it.
        CardGroupSdk.appContext = context
        val checker = MetisEnhanceStatus()
        val heard = LinkedBlockingQueue<Boolean>()
        val staying = object : StatusCallback {
            override fun onPermissionChanged(permissionStatus: StatusType, onChanged: Boolean) {
                heard.add(onChanged)
            }
        }
        val leaving = object : StatusCallback {
            override fun onPermissionChanged(permissionStatus: StatusType, onChanged: Boolean) {}
        }
        checker.addObserver(context, staying)
        checker.addObserver(context, leaving)
        checker.removeObserver(context, leaving)

        Settings.Secure.putInt(context.contentResolver, "metis_strengthen_service_toggle", 1)
        // The change is announced explicitly for the setting's URI, which is what an observer
        // registered on that URI receives.
        context.contentResolver.notifyChange(Settings.Secure.getUriFor("metis_strengthen_service_toggle"), null)

        // poll waits up to 10 s because the callback may come on another thread; a timeout yields
        // null and fails the equality.
        assertEquals(true, heard.poll(10, TimeUnit.SECONDS))
    }
}
