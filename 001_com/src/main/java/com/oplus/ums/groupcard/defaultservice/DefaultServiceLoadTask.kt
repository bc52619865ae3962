/*
 * Runnable that initialises RusClient before querying the default-services key, with a
 * DefaultServiceHelper as the result callback that forwards the chosen list to dataCallback.
 */
package com.oplus.ums.groupcard.defaultservice

import android.content.Context
import com.oplus.ums.common.rus.RusClient
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity

class DefaultServiceLoadTask(
    private val context: Context,
    private val dataCallback: (DefaultServiceListEntity?) -> Unit,
) : Runnable {
    override fun run() {
        RusClient.instance.init()
        RusClient.queryValue(context, "app_ums_group_card_default_services", DefaultServiceHelper(context, dataCallback))
    }
}
