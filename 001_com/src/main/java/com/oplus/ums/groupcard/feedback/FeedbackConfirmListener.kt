package com.oplus.ums.groupcard.feedback

import android.content.DialogInterface

/**
 * The confirm button: hands the ticked reasons to the dialog's callback.
 */
internal class FeedbackConfirmListener(
    private val wrapper: FeedbackDialogWrapper,
    private val content: FeedbackContentView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        wrapper.parameters.feedbackCallback.confirm(FeedbackListResult(content.getFeedbackResult()))
    }
}
