package com.oplus.ums.card.configuration.repository

import org.json.JSONArray

/**
 * Deferred value shared by several callers; [kind] selects what is built.
 */
class CardRepoLogSupplier(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val missingTypes = first as List<*>
                val serviceId = second as String
                "missingCardConfig, found unknown types: $missingTypes, by serviceId: $serviceId"
            }
            else -> {
                // Both casts allow null, so this branch never fails on missing values.
                val supportArray = first as JSONArray?
                val result = second as Boolean?
                "checkSupportSuperChannel supportArray:$supportArray, result1:$result"
            }
        }
    }
}
