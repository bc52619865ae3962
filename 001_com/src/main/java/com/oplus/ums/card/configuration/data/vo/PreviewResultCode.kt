package com.oplus.ums.card.configuration.data.vo

/**
 * Result codes of the developer preview calls (sendCardConfigData, clearDevCardConfigData).
 */
enum class PreviewResultCode(val code: Int) {
    SUCCEED(0),
    INVALID_PARAMS(1),
    INVOKE_FAILED(2),
}
