/*
 * Maps entrances to package names, swapping the health package for its international one when the
 * export check passes, then puts three fixed packages first.
 */
package com.oplus.ums.common.entrance

import com.oplus.ums.common.env.UmsEnv
import garsatia.app.bean.Entrance
import com.oplus.ums.common.utils.CommonUtils2

fun Array<Entrance>.filterEntrances(): List<String> {
    val appContext = UmsEnv.applicationContext
    val allEntranceList = this.map {
        if (it.packageName == "com.heytap.health" && CommonUtils2.isHealthFluidExportEnabled(appContext, false)) {
            "com.heytap.health.international"
        } else {
            it.packageName
        }
    }
    // Blank names are dropped, but duplicates of the fixed packages are kept.
    return listOf("com.realme.linkcn", "com.realme.link", "com.heytap.health") +
        allEntranceList.filter { it.isNotBlank() }
}
