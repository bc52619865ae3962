package com.garsatia.server.servicedecision.userbehavior

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

class BreenoSwitchObserver(
    private val breenoSwitchWatch: BreenoSwitchWatch,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // 区分操作的数据，主要有两张表，一个是主开关表，一个是子开关表。然后在 BreenoSwitchWatch 中处理。
        uri?.path?.let { path ->
            val table = path.substring(1).substringBefore('/') // 去掉路径的开头的一个'/'
            // Routes each content change to the watch by the first segment of the URI path. For
            // example, /sub_domain_info/3 gives sub_domain_info. The master switch and sub-domain
            // tables each have their own handler, other tables are only logged, and a null URI or
            // path is ignored.
            LogUtils.info("BreenoSwitchWatch", "BreenoSwitchObserver onChange table: $table")
            if (table == "master_switch_status") {
                // 主开关发生改变
                breenoSwitchWatch.onMasterSwitchChanged()

            } else if (table == "sub_domain_info") {
                breenoSwitchWatch.onSubDomainSwitchChanged()
            }
        }


    }
}
