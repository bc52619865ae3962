/*
 * Run by Logger2.info after its level check; level caps the formatted pieces written through
 * ULog.i.
 */
package com.oplus.ums.common.logger

import com.oplus.utrace.sdk.ULog

class LogInfoTask(
    private val tag: String,
    private val logger: Logger2,
    private val message: String,
    private val level: Int,
) : () -> Unit {
    override fun invoke() {
        ULog.i("$tag", logger.formatMessage(level, message, false))
    }
}
