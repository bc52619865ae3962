package com.garsatia.server.decision.util

import com.oplus.pantanal.ums.cardservice.statistics.CardTrackLazyFactory
import com.oplus.ums.card.configuration.data.FindIconLogMessage
import com.oplus.ums.card.configuration.data.StringLogFunction
import com.oplus.ums.common.logger.LogUtils2
import org.json.JSONObject

/**
 * Decides whether card params pass through unchanged or get wrapped for instant cards, using a
 * lazily created whitelist of intrinsic types.
 */
object DecisionXUtils {
    private val instantWhiteListLazy by lazy(CardTrackLazyFactory(5))

    /**
     * originParams is evaluated once, whatever the rule. Under rule 1, a whitelisted intrinsic
     * type returns params unchanged, and any other type wraps them, turning "abc" into
     * {"data":"abc"}. Null params then give {}, because org.json drops null values. Any other or
     * null rule returns params unchanged.
     */
    @JvmStatic
    fun compileParams(intrinsicType: Long?, packageName: String?, techTypeIntegerRule: Int?, originParams: () -> String?): String? {
        val params = originParams()

        return when (techTypeIntegerRule) {
            1 -> {
                if ((instantWhiteListLazy as List<*>).contains(intrinsicType)) {
                    LogUtils2.debug("DecisionXUtils", FindIconLogMessage(packageName, 2))
                    params
                } else {
                    LogUtils2.info("DecisionXUtils", "compileParams for instant card: $packageName")
                    val jsonObject = JSONObject()
                    jsonObject.put("data", params)
                    jsonObject.toString()
                }
            }

            else -> {
                LogUtils2.debug("DecisionXUtils", StringLogFunction(packageName, 4))
                params
            }
        }
    }
}
