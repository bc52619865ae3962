package com.oplus.ums.card.configuration.data

import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.groupcard.dialog.BaseDialogWrapper
import com.garsatia.server.decision.manager.DecisionEvent
import com.garsatia.server.repository.db.service_govern_db.dao.SafeServiceGovernDao2
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfig
import dialog.DialogBuilder
import app.event.UserIntentEvent
import app.AbsResolveTask

/**
 * caseIndex selects both the expected type of captured and the result; any index above 7 expects a
 * RuleConfig.
 */
class ResultLogSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (captured as ResponseModelV4).getLogInfo()
        1 -> {
            val wrapper = captured as BaseDialogWrapper
            val params = wrapper.parameters
            // When the wrapper gives no theme, the FeedbackDialog style is used.
            DialogBuilder(params.context, params.themeResId ?: R.style.FeedbackDialog)
        }
        2 -> "getCloudResult, effectiveCloudCacheResult: " + (captured as Map<*, *>)
        3 -> "resolveUmsInternal, " + (captured as AbsResolveTask.RepositoryUpk) + " is already existed and available"
        4 -> "intentParams : " + (captured as DecisionEvent).intentParams
        5 -> (captured as SafeServiceGovernDao2).database.serviceGovernDao()
        6 -> "[dealWithUserEvent] CLICK event:" + (captured as UserIntentEvent)
        // A null entity is accepted and logged as "null".
        7 -> "findSceneIntent found in sceneDecisionResult :" + (captured as SceneResultEntity?)
        else -> {
            val config = captured as RuleConfig
            "update config version: " + config.version
        }
    }
}
