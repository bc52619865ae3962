/*
 * Reacts to changes in the user-selected secure setting by reloading AnimChannelData's cache, then
 * notifying DecisionStoreHelper.
 */
package com.garsatia.server.decision.util

import android.database.ContentObserver
import android.os.Handler
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.DecisionStoreHelper
import context.AppContextHolder

class UserSelectedObserver(handler: Handler?) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Reloading first lets anything that reads userSelectedServiceInfo during the notification
        // see the new value.
        AnimChannelData.readUserSelectedInfo(AppContextHolder.instance.getContext())
        DecisionStoreHelper.onUserSelectedServiceChanged()
        LogUtils2.info(
            "HomeLeftServiceHelper",
            "userSelectedServiceUri change :" + selfChange + ", userSelectedServiceInfo:" + AnimChannelData.userSelectedServiceInfo
        )
    }
}
