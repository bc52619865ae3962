/*
 * Builds a log message when invoked: selector 0 treats payload as a String passed through
 * StringMaskUtils.trimOrNull, and any other selector reports the size of a List.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.StringMaskUtils
import java.io.Serializable

class ResolveLogSupplier(private val payload: Serializable, private val selector: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> "scan, not changed resolve info:" + StringMaskUtils.trimOrNull(payload as String)
            else -> {
                "notifyDataChange: filtered configs size = " + (payload as List<*>).size
            }
        }
    }
}
