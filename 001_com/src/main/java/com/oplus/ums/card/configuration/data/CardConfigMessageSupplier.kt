package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.dynamic.manager.database.UServiceCardRepository
import com.garsatia.teltavel.main.base.BaseViewModel
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.servicedecision.decisionmanager.utils.LastIntentsSPUtils
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint

/**
 * One supplier class serves many call sites, picked by caseIndex; any index above 10 is treated as
 * a DecisionPoint.
 */
class CardConfigMessageSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (captured as CardConfigSafeDao).database.cardConfigDao()
        1 -> "supportSuperChannel:" + (captured as CardConfigPo)
        2 -> (captured as UServiceCardRepository).dao.get()
        3 -> kotlinx.coroutines.flow.q_2.a((captured as BaseViewModel).state)
        4 -> Protocol.describeCheckMethods(captured as Protocol)
        5 -> CloudSettingProvider.describeError(captured as Throwable)
        6 -> "parseUpkFileConfigResult success, into synchronized area, serviceId=" + (captured as RepoInfo).serviceId
        7 -> "decrypt origin data : ${captured as String}"
        8 -> "LastQueryDecision: " + (captured as Map.Entry<*, *>).value
        // A null version is logged as "null"; the cast to Long? accepts it.
        9 -> "checkLocalConfig curVersion : " + (captured as Long?)
        10 -> "getLastGarsatiaIntentList: " + LastIntentsSPUtils.safeToString((captured as IntentManager).cachedIntents)
        else -> "dp: " + (captured as DecisionPoint)
    }
}
