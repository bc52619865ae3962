/*
 * Titled OK/Cancel dialog built on the shared feedback base. OK attaches the no-op feedback to the
 * controller, while Cancel dismisses the dialog and then cancels through the controller.
 */
package garsatia.appplugin.groupcard.feedback

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

class ConfirmationDialog(
    context: Context, @StringRes private val titleResId: Int, private val callback: FeedbackController
) : BaseFeedbackDialog(context, callback) {

    override fun createDialog(): AlertDialog {
        return contentHelper.setTitle(titleResId).setCancelable(true)
            .setPositiveButton(
                android.R.string.ok, DialogInterface.OnClickListener(::onConfirmClick)
            ).setNegativeButton(
                android.R.string.cancel, DialogInterface.OnClickListener(::onCancelClick)
            ).create()
    }

    /**
     * The dialog and button parameters are unused; they are there only to fit the click listener
     * signature.
     */
    private fun onConfirmClick(dialog: DialogInterface, which: Int) {
        callback.attachFeedback(NoOpFeedback.instance)
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        // Dismissing first runs the base dismiss cleanup, then the controller cancels.
        dialog.dismiss()
        callback.cancel()
    }
}
