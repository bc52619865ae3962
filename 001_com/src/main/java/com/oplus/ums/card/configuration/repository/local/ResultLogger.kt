/*
 * Formats a log line when invoked. Kind 0 gives only the list size; any other kind also lists each
 * element's type, so every element must be a RawCardConfigPO or the cast fails.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ResultLogger(private val list:List<Any>, private val kindVariable:Int):()->Any{
    override fun invoke(): Any {
        when(kindVariable){
            0-> return "getCardConfigs result: ${list.size}"
            else->{
                // The types are mapped only inside invoke, so this list is built only when the
                // message is requested.
                val data = list.map {
                    (it as RawCardConfigPO).type
                }
                return "handlePackageChange filter result: size = ${list.size}, type = $data"
            }
        }
    }
}
