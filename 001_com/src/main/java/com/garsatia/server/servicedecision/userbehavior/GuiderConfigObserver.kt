/*
 * Watches content changes and acts only when the path, minus its leading slash, is exactly
 * guider_config. It then launches BreenoSwitchWatchOnPersonalPrivacyChangedClosure as a coroutine
 * on the cached dispatcher, so the observer's handler does not wait for it.
 */
package com.garsatia.server.servicedecision.userbehavior

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import executor.ExecutorProvider

class GuiderConfigObserver(
    private val switchWatch: BreenoSwitchWatch,
    handler: Handler
) : ContentObserver(handler) {
    companion object{
        const val DEFAULT_STATE = 0
    }
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        LogUtils.debug("BreenoSwitchWatch") { "GuiderConfigObserver onChange uri: $uri" }
        uri?.let { it ->
            it.path?.let { path ->
                val configName = path.substring(1)
                // The whole remaining path is compared, not just its first segment, so
                // /guider_config/1 does not match.
                if (configName == "guider_config") {
                    CoroutineScope(ExecutorProvider.cachedDispatcher()).launch(
                        block = BreenoSwitchWatchOnPersonalPrivacyChangedClosure(switchWatch)
                    )
                }
            }
        }
    }

}
