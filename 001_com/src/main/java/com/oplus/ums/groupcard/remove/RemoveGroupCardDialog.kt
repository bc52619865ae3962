/*
 * Supplies the parameters for the remove-card confirmation dialog. It passes fixed string
 * resources and the given callback to FeedbackDialogParameters, along with a nested
 * DefaultDialogParameters that carries the same message, cancel and confirm strings and the same
 * callback. When group card feedback is available and the region is not overseas, the domestic
 * message is used; otherwise the common one is used.
 */
package com.oplus.ums.groupcard.remove

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.groupcard.dialog.DefaultDialogParameters
import com.oplus.ums.groupcard.feedback.FeedbackCallback
import com.oplus.ums.groupcard.feedback.FeedbackDialogParameters
import com.oplus.ums.groupcard.feedback.FeedbackResult
import com.oplus.ums.groupcard.feedback.GroupCardFeedbackUtils

class RemoveGroupCardDialog(context: Context, callback: FeedbackCallback) :
    FeedbackDialogParameters(
        context,
        R.string.group_card_remove_dialog_common_title,
        R.string.domestic_group_card_remove_dialog_reason,
        if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
            /**
             * The messageResId choice below repeats this exact condition, so both places get the
             * same message. Changing only one of them would pass two different message resources
             * for one dialog.
             */
            R.string.domestic_group_card_remove_dialog_msg
        } else {
            R.string.group_card_remove_dialog_msg
        },
        R.string.group_card_remove_dialog_confirm,
        DefaultDialogParameters<FeedbackResult<*>>(
            context,
            messageResId = if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
                R.string.domestic_group_card_remove_dialog_msg
            } else {
                R.string.group_card_remove_dialog_msg
            },
            negativeResId = R.string.group_card_remove_dialog_cancel,
            positiveResId = R.string.group_card_remove_dialog_confirm,
            callback = callback,
        ),
        callback = callback,
    )
