package com.oplus.garsatia.ums.cardservice.repository

import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.data.entity.CardMaintain
import com.oplus.ums.card.configuration.data.entity.NewCardVO
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackOption

private val __switchSupplier1 =  { first: Any?, second: Any? ->
            "isCardMaintain type:" + (first as NewCardVO).type + ",priority:" + (first as NewCardVO).cardPriority + ",cardMaintain:" + (second as CardMaintain)
        }

private val __switchSupplier0 =  { first: Any?, second: Any? ->
            "scanned_notify_ observeCardConfigsChange: size = " + (first as List<*>).size + ", code is:" + (second as CardConfigResult2).code
        }

private val __switchSupplier3 =  { first: Any?, second: Any? ->
                "[getExpireAlgorithm] find optionItem.algorithm ${(first as NegativeFeedbackOption).algorithm()} for $first when code is ${second as String} "
            }

private val __switchSupplier2 =  { first: Any?, second: Any? ->
                "parseRequest invalid request: ${first as String}=${second as String?}"
            }

class SwitchSupplier(val caseIndex: Int, val first: Any?, val second: Any?) : () -> Any? {

    override fun invoke(): Any? = when (caseIndex) {
         0 ->  __switchSupplier0(first, second)
         1 ->  __switchSupplier1(first, second)
         2 ->  __switchSupplier2(first, second)
        else ->  __switchSupplier3(first, second)
    }

}
