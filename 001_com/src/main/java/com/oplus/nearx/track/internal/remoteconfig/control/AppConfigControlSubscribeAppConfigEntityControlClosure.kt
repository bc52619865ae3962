/*
 * Error handler for the app config subscription that logs only the throwable's message under the
 * AppConfigControl tag.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.LogHelper

internal object AppConfigControlSubscribeAppConfigEntityControlClosure : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogHelper.logger.info("AppConfigControl", "appConfig subscribe error: ${error.message}")
    }
}
