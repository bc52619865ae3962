package network.interceptor

import com.garsatia.server.common.utils.LogUtils
import okhttp3.logging.HttpLoggingInterceptor

class HttpLoggerAdapter : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        // Routes OkHttp logging output into the app log under one tag.
        LogUtils.info("HttpLogger", "HttpLogger $message")
    }
}
