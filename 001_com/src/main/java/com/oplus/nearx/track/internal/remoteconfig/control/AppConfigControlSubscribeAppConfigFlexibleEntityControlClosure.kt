/*
 * Error handler for the flexible app config subscription; logs just the throwable's message under
 * the AppConfigControl tag.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.LogHelper

internal object AppConfigControlSubscribeAppConfigFlexibleEntityControlClosure : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogHelper.logger.info("AppConfigControl", "appFlexibleConfig subscribe error: ${error.message}")
    }
}
