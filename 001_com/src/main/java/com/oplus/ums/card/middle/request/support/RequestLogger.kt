/*
 * Sends OkHttp logging lines to CardLogger at debug level. A line mentioning otaVersion or
 * romVersion is replaced by a short tagged text unless the lazily computed flag is true.
 */
package com.oplus.ums.card.middle.request.support

import androidx.window.embedding.FlowTaskSupplier
import com.oplus.ums.card.common.log.CardLogger
import okhttp3.logging.HttpLoggingInterceptor

class RequestLogger : HttpLoggingInterceptor.Logger {
    /**
     * Computed once, on the first log call, and cast to Boolean where it is used.
     */
    private val bodyLogDisabled by lazy(FlowTaskSupplier(4))

    override fun log(message: String) {
        val logTag =
            when {
                // otaVersion is checked first, so a line containing both keys is tagged
                // otaVersion.
                message.contains("otaVersion") -> "otaVersion"
                message.contains("romVersion") -> "romVersion"
                else -> null
            }
        // 含 otaVersion/romVersion 且开关为 false 时，不输出原始消息
        if (logTag.isNullOrEmpty() || bodyLogDisabled as Boolean) {
            CardLogger.debugLazy("HttpLogger") { message }
        } else {
            CardLogger.debugLazy("HttpLogger") { "$logTag get dp config with $logTag" }
        }
    }
}
