package com.oplus.ums.groupcard.feedback

import com.oplus.ums.groupcard.dialog.DialogDismissCallback

/**
 * Told how the user left a remove or uninstall dialog: confirmed with the chosen reasons,
 * cancelled with its button, or cancelled by a touch outside or the back key.
 */
interface FeedbackCallback : DialogDismissCallback<FeedbackResult<*>> {
    fun confirm(result: FeedbackResult<*>)

    fun cancel()

    fun cancelOutside()

    override fun onCancel() = cancelOutside()
}
