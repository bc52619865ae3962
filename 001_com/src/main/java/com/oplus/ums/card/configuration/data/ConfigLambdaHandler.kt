/*
 * Function object whose kind chooses its effect on the argument. Kind 0 adds an
 * Md5CacheInterceptor to an OkHttp builder, kinds 1 and 2 log a Throwable's message under two
 * tags, and kind 3 formats a scene number. Any other kind returns a ServiceRequest's servicePkgId.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger

import com.garsatia.server.connect.ploy.http.ServiceRequest
import okhttp3.OkHttpClient
import scene.ProviderScene

class ConfigLambdaHandler(
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                (p0 as OkHttpClient.Builder).addInterceptor(Md5CacheInterceptor())
                Unit
            }
            1 -> {
                // A Throwable without a message is logged with the text null.
                CardLogger.error("CardConfigurationManager", "getCardConfigs: error = " + (p0 as Throwable).message)
                Unit
            }
            2 -> {
                CardLogger.error("OperationWidgetConfigRepository", "subscribeCloudOperationWidgetConfigChanged: e = " + (p0 as Throwable).message)
                Unit
            }
            // For an argument n, the result is n followed by ProviderScene.nameOf(n) in
            // parentheses.
            3 -> {
                "${p0 as Int}(${ProviderScene.nameOf(p0)})"
            }
            else -> (p0 as ServiceRequest).servicePkgId
        }
    }
}
