/*
 * Builds the guide with DialogPresenter and shows it as an application overlay window. It then
 * registers a not-exported receiver for the screen-off and close-system-dialogs broadcasts, and
 * adds the guide to DialogRegistry so it is closed together with the other dialogs. The dismiss
 * listener receives both the dialog and this wrapper.
 */
package com.oplus.ums.groupcard.dialog

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.oplus.pantanal.ums.R
import presenter.DialogPresenter

typealias GuideDialogWrapper = GroupCardGuideDialogWrapper

/**
 * The one-time guide that explains the group card, shown over the launcher; screen off, home key
 * or recent apps close it like the other group-card dialogs.
 */
class GroupCardGuideDialogWrapper(private val context: Context) {

    /**
     * Lazy, so the receiver is created on the first showGuide; later registrations reuse the same
     * instance.
     */
    val receiver = lazy { DialogDismissReceiver() }

    private var dialog: AlertDialog? = null

    fun showGuide() {
        val presenter = DialogPresenter(context, R.style.FeedbackDialog)
        presenter.setTitle(R.string.group_card_guide_title)
            .setMessage(R.string.group_card_guide_msg)
            .setPositiveButton(R.string.group_card_guide_confirm, null)
        val guide = presenter.create()
        // The window type has to be set before show, and an overlay window needs the overlay
        // permission to be displayed.
        guide.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        guide.setOnDismissListener(GuideDialogDismissListener(guide, this))
        guide.show()
        presenter.onDialogShown()
        ContextCompat.registerReceiver(
            context,
            receiver.value,
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        DialogRegistry.addDialog(guide)
        dialog = guide
    }

    fun onConfigurationChanged() {
        // Only a guide still on screen is centred again; the field holds the last guide shown.
        dialog?.takeIf { it.isShowing }?.window?.setGravity(android.view.Gravity.CENTER)
    }
}
