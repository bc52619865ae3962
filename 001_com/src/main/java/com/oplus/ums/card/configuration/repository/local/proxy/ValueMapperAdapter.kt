/*
 * Exposes a QuickAppLoadCallback through apply. It casts the input to a list and the handler's
 * result to di.l_2, so any other types throw ClassCastException.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import fi.d_2

class ValueMapperAdapter(
    handler: QuickAppLoadCallback,
) : d_2 {

    val handler: (List<Any?>) -> Any? = handler

    override fun apply(p0: Any): Any {
        return handler(p0 as List<Any?>) as di.l_2<*>
    }
}
