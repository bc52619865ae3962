package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.pantanal.ums.R
import com.oplus.ums.card.common.proxy.PackageManagerWrapper
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayTopSummaryExtractor
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfig
import decision.PreDecisionResult
import org.koin.core.parameter.parametersOf
import strategy.StrategyOrder
import kotlin.jvm.internal.Ref

/**
 * Owner must match the cast in the branch chosen by type, and any type above 10 expects a
 * GarsatiaIntent.
 */
class DomainSwitchSupplier(
    val owner: Any,
    val type: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (type) {
            0 -> parametersOf(owner as CardCreator)
            1 -> (owner as PackageManagerWrapper).context.value.packageManager
            // Builds a log message listing the packages to delete.
            2 -> {
                val shouldDeletePackages = owner as List<String>
                "updateAppLocalCardConfig shouldDeletePackages: $shouldDeletePackages"
            }
            3 -> (owner as RpkCachedScanner).context.packageManager
            4 -> "postDelayJob failed: ${(owner as Throwable).message}"
            5 -> {
                (owner as EditDefaultCardFragment).run {
                    LogUtils2.LogFacade.debug("EditDefaultCardFragment", "onRusDataChange")
                    activity?.let {
                        viewModel.refresh(it)
                    }
                }
                // Returns Unit so this branch yields no value to the caller.
                Unit
            }
            6 -> (owner as TodayTopSummaryExtractor).context.resources.getStringArray(R.array.calendar_top_summary_formats_no_event)
            7 -> "[sendCloseEventToSystemHost] match service:${(owner as Ref.ObjectRef<*>).element}"
            // Builds a log message with the scene, intent and drop-repeat key, and the intent must
            // be a GarsatiaIntent.
            8 -> {
                val hasDropRepeat = owner as PreDecisionResult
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
            10 -> {
                val host = owner as StrategyOrder
                "orderStrategies : ${host.habitStrategies} , normalStrategies : ${host.otherStrategies}"
            }
            else -> {
                val intent = owner as GarsatiaIntent
                "notifyMetisRemoveIntentIfNeed: ${intent.sceneId} - ${intent.intentId} - ${intent.serviceInstanceId} should be removed"
            }
        }
    }

}
