/*
 * Stamps each outgoing request with the config controller's product key and version as a
 * TAP-APP-CONF-VER header. It then reads the same header from the response, and when that header
 * names the same product key, it passes the server's version to the controller as an update.
 */
package network.interceptor

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CloudVersionCheckerInterceptor(
    val tangramConfig: TangramConfigCtrl?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val configNode = tangramConfig?.productVersion()

        // With no controller, both halves render as the text null, so the header becomes null:null
        // and no response key can match it.
        val tapCfgNode = "${configNode?.first}:${configNode?.second}"
        val builder: Request.Builder = chain.request().newBuilder()
        builder.header("TAP-APP-CONF-VER", tapCfgNode)
        val request = builder.build()
        LogUtils.info("CloudVersionCheckerInterceptor", "request:${request}")

        val response = chain.proceed(request)

        val tapVersion = response.headers["TAP-APP-CONF-VER"] ?: return response
        val updateItem: List<String> = tapVersion.split(":")

        LogUtils.info("CloudVersionCheckerInterceptor", "updateItem:$updateItem")

        if (updateItem.size >= 2) {
            val productKey = updateItem.first()
            val newVersion = updateItem[1].toIntOrNull() ?: 0
            if (configNode?.first == productKey) {
                LogUtils.info("CloudVersionCheckerInterceptor", "notifyProductUpdated")
                tangramConfig?.notifyProductUpdated(newVersion)
            }
        }

        return response
    }
}
