/*
 * Builds a log message only when it is invoked, so callers can hand it to the logger instead of a
 * ready string. Each constructor fills the same three generic slots and sets mode, and invoke
 * casts the slots back according to that mode. Mode 0 describes a preference write. Mode 1
 * describes a decision result and masks the compiled params before they are shown.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import decision.PreDecisionResult
import org.json.JSONObject

class DeferredLog : () -> String {
      /**
       * Chooses the message layout: 0 for a preference write, any other value for a decision
       * result, and first, second and text mean different things in each.
       */
      private val mode: Int
      private val first: Any?
      private val second: Any?
      private val text: String?

      constructor(intent: GarsatiaIntent, preResult: PreDecisionResult<*>, compiledParams: String?) {
            // Mode 1 layout: first holds the intent, second the pre-decision result and text the
            // compiled params, which is exactly what the else branch of invoke casts back.
            mode = 1
            first = intent
            second = preResult
            text = compiledParams
      }

      constructor(value: Any?, preferencesName: String, key: String) {
            // Mode 0 layout: text holds the preferences name, first the key and second the value,
            // in a different order from the parameters.
            mode = 0
            text = preferencesName
            first = key
            second = value
      }

      override fun invoke(): String {
            return when (mode) {
                  0 -> {
                        val key = first as String
                        "put: $text: [$key, $second"
                  }

                  else -> {
                        val intent = first as GarsatiaIntent
                        val preResult = second as PreDecisionResult<*>
                        val intentId = intent.intentId
                        val serviceId = preResult.serviceInfo.serviceId
                        val serviceInstanceId = intent.serviceInstanceId
                        // Stays null when no compiled params were given, and the message then
                        // prints "null".
                        var params: String? = null
                        if (text != null) {
                              // mask sensitive values before they reach the log
                              val phoneRegex = Regex("")
                              val coordinateRegex = Regex("")
                              // Runs on the output of the two earlier replacements; a quoted
                              // numeric pair such as "latitude":"-12.5","longitude":"40" becomes
                              // [REDACTED_COORDINATES_2].
                              val masked = Regex("\\\"latitude\\\":\\\"([-+]?[0-9]*\\.?[0-9]+)\\\",\\\"longitude\\\":\\\"([-+]?[0-9]*\\.?[0-9]+)\\\"")
                                    .replace(
                                          coordinateRegex.replace(phoneRegex.replace(text, "[REDACTED_PHONE]"), "[REDACTED_COORDINATES]"),
                                          "[REDACTED_COORDINATES_2]"
                                    )
                              // The masked text is what gets logged if the JSON step below fails.
                              params = masked
                              runCatching {
                                    // If the text is a JSON object whose "data" field holds a JSON
                                    // object string, params becomes that inner object without
                                    // expensesData, so {"data":"{\"a\":1,\"expensesData\":{}}"}
                                    // logs {"a":1}; a missing "data" yields "" and the parse then
                                    // fails, leaving the masked text.
                                    JSONObject(masked).optString("data")?.let { data ->
                                          val json = JSONObject(data)
                                          json.remove("expensesData")
                                          params = json.toString()
                                    }
                              }.onFailure {
                                    LogUtils2.warn("DecisionUtils", "desensitizeExpensesData error:${it.message}")
                              }
                        }
                        "convertToResult >> intentId:$intentId serviceId:${serviceId}_serviceInstanceId:$serviceInstanceId compiledParams:$params"
                  }
            }
      }
}
