/*
 * Listens for the system date-change broadcast and hands a DelayedSendTask to the scheduled thread
 * pool. Any other action, or a null intent, is only logged.
 */
package com.oplus.ums.common.groupcardpoint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools

class DateChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils2.info(LOG_TAG, "GroupCardPointReceiver action = ${intent?.action}")
        when (intent?.action) {
            Intent.ACTION_DATE_CHANGED -> {
                ThreadPools.executeScheduled(DelayedSendTask())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "DateChangeBroadCastReceiver"
    }

}
