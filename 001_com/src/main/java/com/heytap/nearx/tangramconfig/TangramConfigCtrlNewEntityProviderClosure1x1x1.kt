/*
 * Notifies an entity provider of a config's id, version and path when invoked, but only if the
 * trace state counts as existing or successful; the index argument is ignored.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isSuccess

internal class TangramConfigCtrlNewEntityProviderClosure1x1x1(private val configTrace: ConfigTrace, private val provider: EntityProvider<out Any>) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        if (configTrace.state.isExist() || configTrace.state.isSuccess()) {
            provider.onConfigChanged(
                configTrace.configId,
                configTrace.configVersion,
                configTrace.configPath
            )
        }
    }
}
