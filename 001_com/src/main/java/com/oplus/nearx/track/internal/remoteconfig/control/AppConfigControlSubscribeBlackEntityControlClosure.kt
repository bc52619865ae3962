/*
 * Error handler for the blackEntity subscription that logs the throwable's message under
 * AppConfigControl and swallows it.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.LogHelper

internal object AppConfigControlSubscribeBlackEntityControlClosure : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogHelper.logger.info("AppConfigControl", "blackEntity subscribe error: ${error.message}")
    }
}
