/*
 * Base for feedback dialogs, which subclasses build in createDialog from the shared centered
 * builder. The dialog is created lazily on the first show and given the application overlay window
 * type. It is tied to a screen receiver that is registered on each show and unregistered on
 * dismiss. On dismiss the showing-dialog registry is also released and reset.
 */
package garsatia.appplugin.groupcard.feedback

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import common.ScreenReceiver
import common.ShowingDialogs
import garsatia.appplugin.groupcard.R
import app.task2.CenteredDialogBuilder

abstract class BaseFeedbackDialog(
    protected val context: Context,
    private val callback: FeedbackController
) : FeedbackCallback {

    private val screenReceiver by lazy { ScreenReceiver() }

    protected val contentHelper: CenteredDialogBuilder by lazy {
        CenteredDialogBuilder(context, R.style.Theme_GroupCardActionDialog_Middle)
    }

    abstract fun createDialog(): AlertDialog

    /**
     * Built once, on the first show call. A cancel, such as a tap outside, reports to the
     * controller's show method. Every dismissal runs the cleanup.
     */
    private val dialog by lazy {
        createDialog().apply {
            setCanceledOnTouchOutside(true)
            applyWindowType(this)
            window?.setWindowAnimations(ANIMATION_STYLE_ID)
            setOnDismissListener {
                ShowingDialogs.release(this)
                ShowingDialogs.reset()
                this@BaseFeedbackDialog.context.unregisterReceiver(screenReceiver)
            }
            setOnCancelListener { callback.show() }
        }
    }

    override fun show() {
        dialog.show()
        contentHelper.afterShown()
        // Registered after the dialog is visible; the receiver gets screen-off and
        // close-system-dialogs broadcasts.
        ContextCompat.registerReceiver(
            context,
            screenReceiver,
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            },
            ContextCompat.RECEIVER_EXPORTED
        )
        onDialogShown(dialog)
        ShowingDialogs.applyTo(dialog)
    }

    open fun onDialogShown(dialog: Dialog) {}

    private fun applyWindowType(dialog: AlertDialog) {
        dialog.window?.setType(getWindowType())
    }

    private fun getWindowType(): Int {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    }
}
