package com.garsatia.server.common.utils

import android.content.Context

/** Whether the device's intent provider (Metis) is decoupled: it takes the decision's remove notices through its own provider. */
object MetisUtil {
    @JvmField
    var isDecoupleMetis = false

    @JvmStatic
    fun isDecoupleMetis(context: Context): Boolean =
        (context.packageManager.resolveContentProvider("com.oplus.contextaware.update.decisionintent", 0) != null)
            .also { isDecoupleMetis = it }
}
