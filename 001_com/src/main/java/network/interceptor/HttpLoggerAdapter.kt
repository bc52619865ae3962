/*
 * Forwards the output of OkHttp's logging interceptor to the app logger under the HttpLogger tag.
 */
package network.interceptor

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import okhttp3.logging.HttpLoggingInterceptor

class HttpLoggerAdapter : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        LogUtils.info("HttpLogger", "HttpLogger $message")
    }
}
