/*
 * Builds a size log message when invoked: selector 0 counts a Map's entries, and any other
 * selector counts a List's elements.
 */
package com.oplus.ums.card.configuration.repository.local.impl

class SizeLogSupplier(private val payload: Any?, private val selector: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> "scan, after filter invalid, finalPackageBriefs.size=" + (payload as Map<*, *>).size
            else -> {
                "notifyDataChange: extra size = " + (payload as List<*>).size
            }
        }
    }
}
