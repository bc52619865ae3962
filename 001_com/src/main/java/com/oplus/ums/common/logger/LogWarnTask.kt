package com.oplus.ums.common.logger

import com.oplus.utrace.sdk.ULog

class LogWarnTask(
    private val tag: String,
    private val message: String,
    private val throwable: Throwable,
) : () -> Unit {
    private val logger = LogUtils2.logger

    override fun invoke() {
        ULog.w("$tag", logger.formatMessage(message = message), throwable)
    }
}
