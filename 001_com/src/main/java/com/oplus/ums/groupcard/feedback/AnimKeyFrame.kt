package com.oplus.ums.groupcard.feedback

import android.content.DialogInterface

/**
 * The cancel button: closes the dialog and tells the callback.
 */
internal class AnimKeyFrame(
    private val wrapper: FeedbackDialogWrapper,
    private val content: FeedbackContentView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        wrapper.parameters.feedbackCallback.cancel()
    }
}
