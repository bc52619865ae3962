/*
 * Handles the dialog asking to turn on a compose card's service: the positive button opens the
 * advice settings for the given sub-domain and sends a switch-open statistic, while any button
 * dismisses the dialog.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.content.DialogInterface
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.defaultservice.utils.DefaultServiceStatisticsTrackUtil

private const val TAG = "EditDefaultCardFragment"

class ServiceSwitchDialogListener(
    private val fragment: EditDefaultCardFragment,
    private val context: Context,
    private val subDomain: String?
): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        LogUtils2.d(TAG, "showServiceSwitchDialog: chick which = $which")
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtils2.d(TAG, "showServiceSwitchDialog, positive button clicked")
            fragment.startAdviceSetting(context, subDomain)
            // The statistic uses the view model's current selection, with the id first and the
            // name second.
            val serviceInfo = fragment.viewModel.getSelectedIdAndName()
            val serviceId = serviceInfo.first
            val serviceName = serviceInfo.second
            DefaultServiceStatisticsTrackUtil.uploadSwitchOpenStatistics(serviceId, serviceName)
        }
        dialog.dismiss()
    }
}
