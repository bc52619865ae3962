/*
 * Feeds close-system-dialogs and screen-off intents straight to the dismiss receiver and checks
 * which dialogs tracked in DialogRegistry it closes. shownDialog shows an AppCompat alert dialog,
 * registers it, and takes it out of the registry again on dismiss. Because of that, the registry
 * only ever holds dialogs that are still showing.
 */
package com.oplus.ums.groupcard.dialog

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogDismissReceiverTest {
    @Test
    fun screenOffHomeAndRecentsCloseTheShownDialogsOtherReasonsDoNot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Wrapping the activity in an AppCompat dialog theme gives the AppCompat AlertDialog the
        // theme it needs.
        val context = ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
        fun shownDialog() = AlertDialog.Builder(context).setMessage("m").create().also {
            // Removing a dialog on dismiss keeps dialogs that the receiver has closed out of the
            // registry for later checks.
            it.setOnDismissListener { _ -> DialogRegistry.removeDialog(it) }
            it.show()
            DialogRegistry.addDialog(it)
        }
        val receiver = DialogDismissReceiver()
        // A null reason is allowed here, which lets the test send an intent whose reason extra
        // holds no value.
        fun systemDialogs(reason: String?) = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason)

        val first = shownDialog()
        val second = shownDialog()
        receiver.onReceive(activity, systemDialogs("globalactions"))
        receiver.onReceive(activity, systemDialogs(null))
        // Neither the globalactions reason nor a missing reason closes anything, so both dialogs
        // still show.
        assertEquals(listOf(true, true), listOf(first.isShowing, second.isShowing))

        receiver.onReceive(activity, systemDialogs("homekey"))
        assertEquals(listOf(false, false), listOf(first.isShowing, second.isShowing))

        // A dialog registered after the first dismissal is still closed, so the receiver keeps
        // working on dialogs added later.
        val third = shownDialog()
        receiver.onReceive(activity, systemDialogs("recentapps"))
        assertEquals(false, third.isShowing)
        val fourth = shownDialog()
        receiver.onReceive(activity, Intent(Intent.ACTION_SCREEN_OFF))
        assertEquals(false, fourth.isShowing)
    }
}
