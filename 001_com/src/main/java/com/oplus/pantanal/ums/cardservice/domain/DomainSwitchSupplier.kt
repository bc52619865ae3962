package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfig
import decision.PreDecisionResult
import org.koin.core.parameter.parametersOf
import kotlin.jvm.internal.Ref

/**
 * Owner must match the cast in the branch chosen by type, and any type above 9 expects a
 * GarsatiaIntent. Types 1 and 3 (the package managers that PackageManagerWrapper and
 * RpkCachedScanner get lazily from their private contexts), 6 (the calendar's no-event top summary
 * formats, an array that the tree doesn't hold) and 10 (a StrategyOrder's habit and other
 * strategies, which it doesn't hold) are not built: nothing creates them.
 */
class DomainSwitchSupplier(
    val owner: Any?,
    val type: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (type) {
            0 -> parametersOf(owner as CardCreator)
            // Builds a log message listing the packages to delete.
            2 -> {
                val shouldDeletePackages = owner as List<String>
                "updateAppLocalCardConfig shouldDeletePackages: $shouldDeletePackages"
            }
            4 -> "postDelayJob failed: ${(owner as Throwable).message}"
            5 -> {
                (owner as EditDefaultCardFragment).run {
                    LogUtils2.LogFacade.debug("EditDefaultCardFragment", "onRusDataChange")
                    activity?.let {
                        viewModel.loadDefaultServices(it)
                    }
                }
                // Returns Unit so this branch yields no value to the caller.
                Unit
            }
            7 -> "[sendCloseEventToSystemHost] match service:${(owner as Ref.ObjectRef<*>).element}"
            // Builds a log message with the scene, intent and drop-repeat key, and the intent must
            // be a GarsatiaIntent.
            8 -> {
                val hasDropRepeat = owner as PreDecisionResult<*>
                val stringBuilder = StringBuilder()
                stringBuilder.append("[scentId:").append((hasDropRepeat.intent as GarsatiaIntent).sceneId)
                    .append(", intent:").append((hasDropRepeat.intent as GarsatiaIntent).intentId)
                    .append("] contains dropRepeatKey :")
                    .append((hasDropRepeat.intent as GarsatiaIntent).dropRepeatKey).toString();
            }
            // A null config is allowed and logs null for both version and size.
            9 -> {
                val config = owner as HostLessCardConfig?
                "onFileUpdated version : ${config?.version}, size : ${config?.hostLessCardList?.size}"
            }
            else -> {
                val intent = owner as GarsatiaIntent
                "notifyMetisRemoveIntentIfNeed: ${intent.sceneId} - ${intent.intentId} - ${intent.serviceInstanceId} should be removed"
            }
        }
    }

}
