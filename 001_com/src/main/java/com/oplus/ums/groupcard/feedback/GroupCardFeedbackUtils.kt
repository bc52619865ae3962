package com.oplus.ums.groupcard.feedback

import android.content.Context
import com.oplus.pantanal.ums.R

/**
 * The reasons a remove or uninstall dialog offers; without any the plain dialog is shown.
 */
object GroupCardFeedbackUtils {

    fun getFeedbackReasons(context: Context): List<BriefResult> =
        context.resources.getStringArray(R.array.group_card_feedback_reasons).map { BriefResult(it) }

    fun isGroupCardFeedbackAvailable(context: Context): Boolean = getFeedbackReasons(context).isNotEmpty()

    fun isRemoveDialogSupported(context: Context): Boolean = isGroupCardFeedbackAvailable(context)

    fun isFeedbackEnabled(feedbackInfo: List<BriefResult>): Boolean = feedbackInfo.isNotEmpty()
}
