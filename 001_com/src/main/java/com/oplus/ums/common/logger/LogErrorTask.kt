/*
 * Run by Logger2.error after the level check; writes the formatted message through ULog.e.
 */
package com.oplus.ums.common.logger

import com.oplus.utrace.sdk.ULog

class LogErrorTask(
    private val tag: String,
    private val logger: Logger2,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        ULog.e("$tag", logger.formatMessage(message = message))
    }
}
