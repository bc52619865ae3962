/*
 * Formats, on invoke, a dealWithUserEvent line for one entry of a matched intent list at the given
 * index.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class MatchedIntentLog(private val index: Int, private val intent: GarsatiaIntent) :
    Function0<Any> {
    override fun invoke(): Any {
        // The intent is printed through its own toString.
        return "[dealWithUserEvent] matchedIntentList[$index] : $intent"
    }

}
