package com.oplus.ums.groupcard.remove

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.utils.RegionUtils
import com.oplus.ums.groupcard.dialog.DefaultDialogParameters
import com.oplus.ums.groupcard.feedback.FeedbackCallback
import com.oplus.ums.groupcard.feedback.FeedbackDialogParameters
import com.oplus.ums.groupcard.feedback.GroupCardFeedbackUtils

/**
 * Both the feedback message and the fallback dialog message use the same condition, so the two
 * dialogs always show matching text for a given device state.
 */
class RemoveGroupCardDialog(override val context: Context, override val callback: FeedbackCallback) :
    FeedbackDialogParameters(
        context,
        R.string.group_card_remove_dialog_common_title,
        R.string.domestic_group_card_remove_dialog_reason,
        if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
            /**
             * The domestic message is used only when group-card feedback is available and the
             * region is not overseas; every other combination falls back to the common message.
             */
            R.string.domestic_group_card_remove_dialog_msg
        } else {
            R.string.group_card_remove_dialog_msg
        },
        R.string.group_card_remove_dialog_confirm,
        DefaultDialogParameters(
            context,
            R.string.group_card_remove_dialog_common_title,
            R.drawable.remove_dialog_img,
            msgId = if (GroupCardFeedbackUtils.isGroupCardFeedbackAvailable(context) && !RegionUtils.isOverseas()) {
                R.string.domestic_group_card_remove_dialog_msg
            } else {
                R.string.group_card_remove_dialog_msg
            },
            cancelId = R.string.group_card_remove_dialog_cancel,
            confirmId = R.string.group_card_remove_dialog_confirm,
            callback = callback,
        ),
        callback = callback,
    )
