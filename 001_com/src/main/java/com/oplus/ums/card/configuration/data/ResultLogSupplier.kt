package com.oplus.ums.card.configuration.data

import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.groupcard.dialog.BaseDialogWrapper
import com.garsatia.server.decision.manager.DecisionEvent
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import presenter.DialogPresenter
import app.event.UserIntentEvent
import app.AbsResolveTask

/**
 * caseIndex selects both the expected type of captured and the result. Its kinds 5 (the service
 * govern database's DAO, which SafeNordeViaDao opens itself) and 8 (a RuleConfig's version,
 * which the config keeps private) reach members that exist nowhere in that form, and nothing
 * creates them: they are not built, so any index above 6 expects a SceneResultEntity.
 */
class ResultLogSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (captured as ResponseModelV4).getLogInfo()
        1 -> {
            val wrapper = captured as BaseDialogWrapper<*>
            val params = wrapper.parameters
            // When the wrapper gives no theme, the FeedbackDialog style is used.
            DialogPresenter(params.getContext(), params.getThemeResId() ?: R.style.FeedbackDialog)
        }
        2 -> "getCloudResult, effectiveCloudCacheResult: " + (captured as Map<*, *>)
        3 -> "resolveUmsInternal, " + (captured as AbsResolveTask.RepositoryUpk) + " is already existed and available"
        4 -> "intentParams : " + (captured as DecisionEvent).intentParams
        6 -> "[dealWithUserEvent] CLICK event:" + (captured as UserIntentEvent)
        // A null entity is accepted and logged as "null".
        else -> "findSceneIntent found in sceneDecisionResult :" + (captured as SceneResultEntity?)
    }
}
