package garsatia.appplugin.groupcard.feedback

import android.content.Context
import garsatia.app.groupcard.popup.PopupItemId
import garsatia.appplugin.groupcard.GroupCardResIdsF

/**
 * A factory to retrieve a proper feedback dialog.
 */
object FeedbackDialogFactory {

    /**
     * Creates a feedback dialog.
     * (Chinese locale uses [FeedbackAlertDialog], otherwise [ConfirmationDialog])
     *
     * @param context The context used to create the feedback dialog.
     * @param name Name of the app to fill into the texts of [feedbackConfig].
     * @param popupItemId Item id of card feedback.
     * @param feedbackConfig Dialog feedback configuration.
     * @param callback The callback receiving the feedback result.
     */
    fun create(context: Context, name: String, popupItemId: PopupItemId, feedbackConfig: FeedbackConfig, callback: FeedbackController): FeedbackCallback {
        // The result is a FeedbackCallback; only the non-Chinese branch picks its text by
        // popupItemId.
        return when(context.isChineseLocale()){
            true -> FeedbackAlertDialog(context,feedbackConfig, name,callback)
            false -> {
                // Card-not-recommend uses its own confirmation resource; every other item id
                // shares the default one.
                val resId = when(popupItemId) {
                    PopupItemId.CARD_NOT_RECOMMEND -> GroupCardResIdsF.feedbackConfirmNotRecommend
                    else -> GroupCardResIdsF.feedbackConfirmDefault
                }
                ConfirmationDialog(
                    context = context,
                    titleResId = resId,
                    callback = callback
                )
            }
        }
    }
}
