package garsatia.appplugin.groupcard.feedback

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import garsatia.appplugin.groupcard.GroupCardResIdsB
import themeutil.ThemeColorUtil
import themeutil.ThemeAttrs
import themeutil.ThemeColors

/**
 * An AlertDialog to display the feedback UI which lets the user indicate one or
 * many reasons for an app that the user doesn't want.
 *
 * @param context The context used to create the dialog.
 * @param cfg Dialog feedback configuration.
 * @param serviceName Name of the app to fill into the texts of [cfg].
 * @param callback The callback receiving the feedback result.
 */
class FeedbackAlertDialog(
    context: Context,
    private val cfg: FeedbackConfig,
    private val serviceName: String,
    private val callback: FeedbackController

) : BaseFeedbackDialog(context, callback) {

    /**
     * Creates the dialog of the feedback UI.
     *
     * @return An instance of [AlertDialog] to be displayed.
     */
    override fun createDialog(): AlertDialog {
        val options = cfg.confirmOptions
        // With no options the dialog shows only title and subtitle, and OK reports an empty
        // result.
        val feedbackView = if (options.isEmpty()) {
            null
        } else {
            FeedbackView(context).apply {
                setOptions(options)
                setPaddingRelative(
                    resources.getDimensionPixelSize(GroupCardResIdsB.feedbackPaddingHorizontal),
                    resources.getDimensionPixelSize(GroupCardResIdsB.feedbackPaddingTop),
                    resources.getDimensionPixelSize(GroupCardResIdsB.feedbackPaddingHorizontal),
                    resources.getDimensionPixelSize(GroupCardResIdsB.feedbackPaddingBottom)
                )
            }
        }

        val dialog = contentHelper
            .setTitle(fillServiceName(cfg.confirmWindowTitle, serviceName))
            .setCancelable(true)
            .setMessage(fillServiceName(cfg.confirmWindowSubtitle, serviceName))
            .setView(feedbackView)
            .setPositiveButton(android.R.string.ok, { _, _ ->
                callback.attachFeedback(FeedbackResult(result = feedbackView?.getFeedbackResult() ?: emptyList<String>()))
            })
            .setNegativeButton(android.R.string.cancel, { dialog, _ ->
                dialog.dismiss()

                // Qualified to the dialog class because the lambda's parameter is also named
                // dialog.
                this@FeedbackAlertDialog.callback.cancel()
            })
            .create()

        return dialog
    }

    /**
     * Called when the dialog is ready to display.
     *
     * @param dialog The dialog which is ready to display.
     */
    override fun onDialogShown(dialog: Dialog) {
        // The message view exists only after the dialog is shown, which is why its colour is set
        // here rather than in createDialog.
        val messageView = dialog.window?.findViewById<TextView>(android.R.id.message)
        messageView?.setTextColor(
            ThemeColorUtil.getAttrColor(
                context,
                ThemeAttrs.dialogMessageColor,
                ThemeColors.defaultMessageColor
            )
        )

    }
}
