package com.oplus.ums.groupcard.feedback

import android.content.Context
import com.oplus.ums.groupcard.dialog.DefaultDialogParameters
import com.oplus.ums.groupcard.dialog.DialogDismissCallback
import com.oplus.ums.groupcard.dialog.DialogParameters

/**
 * A dialog that asks why the user removes or uninstalls the card: [fromPage] is its title,
 * [titleId] the title over the reasons; [defaultParameters] is the plain dialog shown instead when
 * there is no feedback to ask for.
 */
open class FeedbackDialogParameters(
    private val context: Context,
    val fromPage: Int,
    val titleId: Int,
    val messageId: Int,
    val positiveId: Int,
    val defaultParameters: DefaultDialogParameters<FeedbackResult<*>>,
    callback: FeedbackCallback,
) : DialogParameters<FeedbackResult<*>>(context, callback = callback) {

    val feedbackCallback: FeedbackCallback = callback

    val negativeId: Int get() = defaultParameters.getNegativeResId()

    val neutralId: Int get() = defaultParameters.getNeutralResId()

    val feedbackData: List<BriefResult> by lazy { GroupCardFeedbackUtils.getFeedbackReasons(context) }

    val feedbackInfo: List<BriefResult> get() = feedbackData

    override fun getContext(): Context = context

    override fun getThemeResId(): Int? = null

    override fun shouldRegisterReceiver(): Boolean = true

    override fun isDismissable(): Boolean = true

    override fun getCallback(): DialogDismissCallback<FeedbackResult<*>> = feedbackCallback
}
