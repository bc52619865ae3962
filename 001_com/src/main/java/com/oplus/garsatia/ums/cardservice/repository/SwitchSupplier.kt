package com.oplus.garsatia.ums.cardservice.repository

import com.oplus.ums.card.configuration.data.entity.CardMaintain
import com.oplus.ums.card.configuration.data.entity.NewCardVO

private val __switchSupplier1 =  { first: Any?, second: Any? ->
            "isCardMaintain type:" + (first as NewCardVO).type + ",priority:" + (first as NewCardVO).cardPriority + ",cardMaintain:" + (second as CardMaintain)
        }

private val __switchSupplier2 =  { first: Any?, second: Any? ->
                "parseRequest invalid request: ${first as String}=${second as String?}"
            }

/**
 * Log texts picked by caseIndex. Its cases 0 (a config result's code, which `CardConfigResult2`
 * doesn't hold) and 3 (a negative feedback option's algorithm, a class that exists nowhere) are not
 * built: nothing creates them, so every case but 1 is the request's text.
 */
class SwitchSupplier(val caseIndex: Int, val first: Any?, val second: Any?) : () -> Any? {

    override fun invoke(): Any? = when (caseIndex) {
         1 ->  __switchSupplier1(first, second)
        else ->  __switchSupplier2(first, second)
    }

}
