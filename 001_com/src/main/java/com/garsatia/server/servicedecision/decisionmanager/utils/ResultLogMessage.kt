/*
 * Reads the AtomicReference when invoke runs, so the log shows the value held at logging time, not
 * at construction. Type 0 gives the conversion text, and any other type gives the service-filter
 * text.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import java.util.concurrent.atomic.AtomicReference

class ResultLogMessage(
    val type: Int,
    val result: AtomicReference<Any?>
) : Function0<Any> {

    override fun invoke(): Any {
        return when (type) {
            0 -> "convertData2GarsatiaScene:result that convert Data to GarsatiaScene is:" + this.result.get()
            else -> "findIntentService after filter fenroLiaServices: " + this.result.get()
        }
    }
}
