/*
 * Run by LogFacade.errorThrowable once ERROR passes: writes the formatted message and the
 * throwable through ULog.e.
 */
package com.oplus.ums.common.logger

import com.oplus.utrace.sdk.ULog

class LogErrorThrowableTask(
    private val tag: String,
    private val logger: Logger2,
    private val message: String,
    private val throwable: Throwable,
) : () -> Unit {
    override fun invoke() {
        ULog.e("$tag", logger.formatMessage(message = message), throwable)
    }
}
