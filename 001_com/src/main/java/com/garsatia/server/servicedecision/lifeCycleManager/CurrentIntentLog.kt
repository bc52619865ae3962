/*
 * Formats, only when invoked, a message with the current intent's action, its service instance id
 * and the given remainEntry count.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class CurrentIntentLog(private val remainEntry: Int, private val intent: GarsatiaIntent) :
    Function0<Any> {
    override fun invoke(): Any {
        return "Current Intent: ${intent.action} - ${intent.serviceInstanceId}, remainEntry: $remainEntry"
    }

}
