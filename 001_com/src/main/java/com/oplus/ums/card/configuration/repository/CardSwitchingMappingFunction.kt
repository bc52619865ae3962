package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger

import android.view.LayoutInflater
import app.card.combine.CardCombineInfo
import com.oplus.pantanal.ums.aiflow.databinding.FragmentAiFlowBinding
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping

/**
 * Function shared by several callers; [kind] selects what is done with the argument.
 */
class CardSwitchingMappingFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val mapping = value as CardSwitchingMapping
                "notifyDataChange: $mapping"
            }
            1 -> {
                // Kind 1 logs the error message as a side effect and returns Unit.
                CardLogger.error("StaticCardProviderProxy", "getPackageAccessStateChangeObservable: e = " + (value as Throwable).message)
                Unit
            }
            2 -> {
                val inflater = value as LayoutInflater
                // Kind 2 inflates a new binding on every call; nothing is cached.
                FragmentAiFlowBinding.inflate(inflater)
            }
            else -> {
                // Any kind other than 0 to 2 is treated as combine info and returns its cards.
                val combineInfo = value as CardCombineInfo
                combineInfo.cards
            }
        }
    }
}
