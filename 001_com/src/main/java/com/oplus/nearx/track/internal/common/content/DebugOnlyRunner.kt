package com.oplus.nearx.track.internal.common.content

/**
 * The SDK's optional log detail: a block that only runs while the SDK's debug logging is on.
 */
object DebugOnlyRunner {
    @JvmStatic
    fun execute(block: () -> Unit) {
        if (GlobalConfigHelper.debugEnabled) block()
    }
}
