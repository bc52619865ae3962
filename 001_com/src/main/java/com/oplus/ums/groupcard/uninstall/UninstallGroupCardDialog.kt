/*
 * Supplies the parameters for the uninstall-card confirmation dialog. It hands uninstall-specific
 * title, reason, message and confirm strings and the callback to FeedbackDialogParameters, with a
 * nested DefaultDialogParameters for message, cancel and confirm. It reuses the remove dialog's
 * cancel string. The message is the domestic one only when group card feedback is available and
 * the region is not overseas.
 */
package com.oplus.ums.groupcard.uninstall

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.groupcard.dialog.DefaultDialogParameters
import com.oplus.ums.groupcard.feedback.FeedbackCallback
import com.oplus.ums.groupcard.feedback.FeedbackDialogParameters
import com.oplus.ums.groupcard.feedback.FeedbackResult
import com.oplus.ums.groupcard.feedback.GroupCardFeedbackUtils

class UninstallGroupCardDialog(context: Context, callback: FeedbackCallback) :
    FeedbackDialogParameters(
        context,
        R.string.group_card_uninstall_dialog_title,
        R.string.domestic_group_card_remove_dialog_uninstall_reason,
        if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
            /**
             * messageResId below uses this same condition, so the outer message and the nested one
             * always name the same resource.
             */
            R.string.domestic_group_card_uninstall_dialog_msg
        } else {
            R.string.group_card_uninstall_dialog_msg
        },
        R.string.group_card_uninstall_dialog_confirm,
        DefaultDialogParameters<FeedbackResult<*>>(
            context,
            messageResId = if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
                R.string.domestic_group_card_uninstall_dialog_msg
            } else {
                R.string.group_card_uninstall_dialog_msg
            },
            negativeResId = R.string.group_card_remove_dialog_cancel,
            positiveResId = R.string.group_card_uninstall_dialog_confirm,
            callback = callback,
        ),
        callback = callback,
    )
