/*
 * Builds group card UI data from a list of services in two tiers. Subclasses choose a composition
 * through composeInternal, and compose then fills card configs for that composition through
 * IxroLinHelper, keeping them only if totalSizeScore accepts them. Configs for the leftover
 * services are collected next, using a fixed priority list. Services that got a config from the
 * composition become the main card list, and leftovers with a config become the supplementary
 * list; both lists are sorted by size before returning. Per-service flags are looked up by
 * serviceKey from maps built before composing.
 */
package fenbenix

import ixrolin.AppendingTransformServices
import ixrolin.CardBuilder
import ixrolin.IxroLinHelper
import ixrolin.GroupCardUIData
import garsatia.app.bean.CardConfigInfo
import garsatia.appplugin.groupcard.serviceKey
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import presetcard.PresetCardHelper

abstract class AbstractIxroLinStrategy(protected val expectedCount: Int) : PresetCardHelper {
    abstract fun composeInternal(manager: ContentManager?, services: List<ServiceInfo>): AppendingTransformServices

    override fun compose(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        scene: Int?,
        cardInfoExtractor: Function2<Boolean, String, Unit>?
    ): GroupCardUIData {

        // Keyed by serviceKey; if two services share a key, associate keeps the last one's value,
        // so both services are built with that value.
        val initDataMap: Map<String, String?> = services.associate {
            it.serviceKey() to it.initData
        }

        val cannotReduceMap: Map<String, Boolean> = services.associate {
            it.serviceKey() to it.cannotFenroLia
        }

        val forceRebuildMap: Map<String, Boolean> = services.associate {
            it.serviceKey() to it.forceRebuild
        }

        val composedServices = composeInternal(manager, services)
        // An empty composition becomes null, so fillCardAndAdjustOrder is skipped and
        // cardConfigInfos ends up empty.
        val servicesToFill: AppendingTransformServices? = composedServices
            .let {
                if (!it.hasServices()) {
                    null
                } else {
                    it
                }
            }
        // When the filled configs fail totalSizeScore, the whole composition is dropped: no
        // composed service counts as placed, and every service goes down the remain path.
        val cardConfigInfos: List<CardConfigInfo> = servicesToFill?.let {
            with(IxroLinHelper) { manager.fillCardAndAdjustOrder(it, cardInfoExtractor) }
        }?.takeIf { IxroLinHelper.totalSizeScore(it) } ?: emptyList()

        // Services from the composition that actually received a card config
        val oldServiceInfos = composedServices.appendingTransformServices.values
            .filter { pair ->
                cardConfigInfos.map { it.serviceId }.contains(pair.second.serviceId)
            }.map { it.second }

        // Matches by equality against the composed ServiceInfo objects, so a composed service that
        // got no config stays in the remaining set. For example, with three services, a
        // two-service composition and one config, two services remain.
        val remainServices = services.filterNot { it in oldServiceInfos }

        val remainCardConfigInfos =
            with(IxroLinHelper) { manager.collectCardConfigs(remainServices, priorities) }
        // Only remaining services that received a config become supplementary cards; the rest are
        // dropped.
        val remainComposedServices =
            remainServices.filter { it.serviceId in remainCardConfigInfos.map { config -> config.serviceId } }

        val cardUiList = oldServiceInfos.map {
            CardBuilder.build(
                it,
                initDataMap[it.serviceKey()] ?: "",
                cannotReduceMap[it.serviceKey()] == true,
                forceRebuildMap[it.serviceKey()] == true,
                cardConfigInfos.firstOrNull { config -> config.serviceId == it.serviceId }!!)
        }
        val remainCardUiList = remainComposedServices.map {
            CardBuilder.build(
                it,
                initDataMap[it.serviceKey()] ?: "",
                cannotReduceMap[it.serviceKey()] == true,
                forceRebuildMap[it.serviceKey()] == true,
                remainCardConfigInfos.firstOrNull { config -> config.serviceId == it.serviceId }!!)
        }

        return GroupCardUIData(cardUiList, remainCardUiList).apply {
            IxroLinHelper.sortBySize(groupCardInfoList)
            IxroLinHelper.sortBySize(supplementaryList)
        }
    }

    companion object

    /**
     * Passed to collectCardConfigs for the remaining services, in the order written.
     */
    private val priorities: List<Int> = listOf(5, 1, 2)
}
