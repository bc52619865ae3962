/*
 * Checks that RequestPermissionActivity is declared in the manifest and that it finishes on its
 * own once its permission request has been answered. No dialog is needed, because the activity
 * asks for an empty list here.
 */
package com.oplus.ums.common.permission

import android.app.Application
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestPermissionActivityTest {

    @Test
    fun theDeclaredActivityFinishesOnceItsPermissionRequestIsAnswered() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, RequestPermissionActivity::class.java)
        // Without a manifest entry resolveActivity returns null.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))

        // setup() runs create, start, postCreate, resume and visible, which issues the activity's
        // permission request.
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup().get()
        // the request's answer (none asked: the list is empty) is posted to the main thread
        shadowOf(Looper.getMainLooper()).idle()
        // Fails if the answer was never delivered or the activity did not finish on it.
        assertTrue(activity.isFinishing)
    }
}
