package app.task2

import android.content.Context
import android.view.Gravity
import androidx.appcompat.app.AlertDialog

/**
 * Builds the group card's dialogs with the given theme; once shown, the dialog is placed in the
 * middle of the screen.
 */
class CenteredDialogBuilder(context: Context, themeResId: Int) : AlertDialog.Builder(context, themeResId) {

    private var dialog: AlertDialog? = null

    override fun create(): AlertDialog = super.create().also { dialog = it }

    fun afterShown() {
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
