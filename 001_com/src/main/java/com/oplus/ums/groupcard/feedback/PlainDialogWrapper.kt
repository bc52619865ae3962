/*
 * Builds the remove or uninstall dialog from the default parameters alone. Each of the message,
 * positive and negative parts is added only when its resource id is nonzero.
 */
package com.oplus.ums.groupcard.feedback

import androidx.appcompat.app.AlertDialog
import com.oplus.ums.groupcard.dialog.BaseDialogWrapper
import com.oplus.ums.groupcard.dialog.DefaultDialogParameters

/**
 * The remove or uninstall dialog without reasons: its message and buttons; confirm hands on an
 * empty result.
 */
class PlainDialogWrapper(
    private val defaultParameters: DefaultDialogParameters<FeedbackResult<*>>
) : BaseDialogWrapper<FeedbackResult<*>>(defaultParameters) {

    override fun createDialog(): AlertDialog {
        // If the callback is not a FeedbackCallback, this is null and both buttons skip the
        // callback.
        val callback = defaultParameters.getCallback() as? FeedbackCallback
        if (defaultParameters.getMessageResId() != 0) {
            presenter.setMessage(defaultParameters.getMessageResId())
        }
        if (defaultParameters.getPositiveResId() != 0) {
            // Confirm always hands on an empty FeedbackListResult, since this dialog has no
            // reasons to tick.
            presenter.setPositiveButton(defaultParameters.getPositiveResId()) { _, _ ->
                callback?.confirm(FeedbackListResult(emptyList()))
            }
        }
        if (defaultParameters.getNegativeResId() != 0) {
            presenter.setNegativeButton(defaultParameters.getNegativeResId()) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, then the callback is told of the cancel.
                callback?.cancel()
            }
        }
        return presenter.create()
    }
}
