/*
 * Handles a dialog button by dismissing the clicked dialog, then cancelling the wrapper's stored
 * dialog if it has been set.
 */
package com.oplus.ums.groupcard.feedback

import android.content.DialogInterface

internal class DismissClickListener(
    private val wrapper: FeedbackDialogWrapper
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        // The !! throws if the framework passes a null dialog.
        dialogInterface!!.dismiss()
        wrapper.dialog?.cancel()
    }
}
