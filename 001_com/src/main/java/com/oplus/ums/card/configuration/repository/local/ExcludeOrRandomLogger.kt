/*
 * Builds one of two log lines when invoked. Kind 0 gives a list's size and the source. Any other
 * kind gives the inclusive index range of an ActionBrief's serviceList and the chosen index, e.g.
 * [0, 4] for five services.
 */
package com.oplus.ums.card.configuration.repository.local

import ag.ActionBrief

internal class ExcludeOrRandomLogger(private val sourceVariable:Int,private val kindVariable: Int,private val payLoadVariable: Any):()->Any{
    override fun invoke(): Any {
        when(kindVariable){
            0->return "excludeHiddenPackages: data size = ${(payLoadVariable as List<*>).size}, source: $sourceVariable"
            else->return "rand [0， ${(payLoadVariable as ActionBrief).serviceList.size - 1}], index: $sourceVariable"
        }
    }
}
