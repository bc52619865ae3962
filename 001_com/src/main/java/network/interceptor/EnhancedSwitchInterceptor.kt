/*
 * Short-circuits every request while the main switch status is off, answering locally with a 599
 * response and an empty JSON object instead of calling the network. When the status is on, the
 * request passes through unchanged.
 */
package network.interceptor

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import netconfig.MediaTypes
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class EnhancedSwitchInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return if (MainSwitchStatusHelper.getStatus()) {
            chain.proceed(chain.request())
        } else {
            LogUtils.info("EnhancedSwitchInterceptor", "enhanced switch is closed.")
            Response.Builder().
                request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .body("{}".toResponseBody(MediaTypes.JSON))
                .code(599)
                .message("enhanced switch is closed.")
                .build()
        }
    }

}
