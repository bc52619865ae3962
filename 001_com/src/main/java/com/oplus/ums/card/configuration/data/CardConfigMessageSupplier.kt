/*
 * Returns either a DAO or a log message built from one captured value, with caseIndex, fixed at
 * construction, choosing the branch and the type the value must have; nothing is read or formatted
 * until invoke runs.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.dynamic.manager.database.UServiceCardRepository
import com.garsatia.teltavel.main.base.BaseViewModel
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint

class CardConfigMessageSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    /**
     * There are no cases 4 and 5, so those indexes, like any negative index or any above 9, fall
     * to the else branch and expect a DecisionPoint.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (captured as CardConfigSafeDao).database.getCardConfigDao()
        1 -> "supportSuperChannel:" + (captured as CardConfigPo)
        2 -> (captured as UServiceCardRepository).uServiceCardDao
        3 -> (captured as BaseViewModel<*, *>).state
        6 -> "parseUpkFileConfigResult success, into synchronized area, serviceId=" + (captured as RepoInfo).serviceId
        7 -> "decrypt origin data : ${captured as String}"
        8 -> "LastQueryDecision: " + (captured as Map.Entry<*, *>).value
        // The cast admits null, so a missing version is concatenated as the text null instead of
        // failing.
        9 -> "checkLocalConfig curVersion : " + (captured as Long?)
        else -> "dp: " + (captured as DecisionPoint)
    }
}
