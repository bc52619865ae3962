/*
 * Serves a single provider method: for "launcherConfigUpdateTime" it returns a Bundle holding the
 * launcher config update time read from BootGuideSettingUtil, and for any other method it logs an
 * error.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import android.os.Bundle
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.BootGuideSettingUtil
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.provider.IAssistantProviderProxy

class AssistantProviderProxyImpl : IAssistantProviderProxy {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        DebugLog.debug("AssistantProviderProxy", "call,method:$method")
        if (method == "launcherConfigUpdateTime") {
            val result = Bundle()
            result.putLong(
                "launcher_config_update_time",
                BootGuideSettingUtil.getLauncherConfigUpdateTime
            )
            return result
        }
        DebugLog.error("AssistantProviderProxy", "call error, method is not match!")
        // A null result is how callers learn that the method name did not match, since no
        // exception is thrown.
        return null
    }
}
