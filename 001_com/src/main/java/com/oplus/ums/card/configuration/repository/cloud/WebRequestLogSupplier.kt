/*
 * Builds log text lazily from a map; kind 0 logs only the header count, and any other kind logs
 * the whole map.
 */
package com.oplus.ums.card.configuration.repository.cloud

class WebRequestLogSupplier(val kind: Int, val map: Map<*, *>) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "webRequest: header size = " + map.size
            else -> "[uploadTrace] upload NegativeFeedbackEvent map:$map"
        }
    }
}
