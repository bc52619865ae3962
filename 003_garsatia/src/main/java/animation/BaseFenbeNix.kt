/*
 * Builds the grouped card data for a list of services in three steps. A subclass's
 * selectCandidates picks which services to compose and with what size code. IxroLinHelper then
 * fills card configs for those services, and the whole fill is kept only if totalSizeScore accepts
 * it. Any service not matched by a filled config gets a second chance through collectCardConfigs
 * with the owner list. Services matched in the first step form the first card list, services
 * matched in the second step form the extra list, and services matched in neither are dropped.
 */
package animation

import ixrolin.AppendingTransformServices
import ixrolin.CardBuilder
import ixrolin.IxroLinHelper
import ixrolin.GroupCardUIData
import garsatia.app.bean.CardConfigInfo
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import presetcard.PresetCardHelper

abstract class BaseFenbeNix(protected val serviceCount: Int) : PresetCardHelper {

    /**
     * Fixed argument handed to collectCardConfigs on every call; compose never changes it.
     */
    private val owner = listOf<Int>(1, 2)

    /**
     * manager may be null and is passed on as a receiver; function is used only by
     * fillCardAndAdjustOrder.
     */
    override fun compose(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        function: ((Boolean, String) -> Unit)?
    ): GroupCardUIData {
        //填充应用卡片和调整服务位置
        val candidate =
            selectCandidates(manager, services, fenbeNix)
        // Stays null when the candidate has no services, when the fill returns null, or when
        // totalSizeScore rejects the filled list.
        var composeDataList: List<CardConfigInfo>? = null
        //是否可以加入卡片
        if (candidate.hasServices()) {
            //开始填充卡片
            composeDataList =
                with(IxroLinHelper) { manager.fillCardAndAdjustOrder(candidate, function) }
            // A rejected fill is discarded as a whole, not trimmed, so every service then falls
            // through to the extra path.
            composeDataList = if (composeDataList != null && IxroLinHelper.totalSizeScore(composeDataList)) {
                composeDataList
            } else {
                null
            }
        }
        //填充失败
        if (composeDataList == null) {
            // With an empty list, canComposeServiceInfo ends up empty, so all input services are
            // treated as not composed.
            composeDataList = emptyList()
        }

        //可以添加的service
        val canComposeServiceInfo = candidate.appendingTransformServices.values.filter { pair ->
            val isTrueValue = composeDataList.map {
                return@map it.serviceId
            }.contains(pair.second.serviceId)
            // A candidate counts as composed only when some filled config has its serviceId; the
            // map key and the size code in the pair are dropped, keeping only the ServiceInfo.
            return@filter isTrueValue
        }.map {
            return@map it.second
        }

        //筛选出未能添加的service列表
        val canNotComposeServiceInfo = services.filter { info ->
            return@filter !canComposeServiceInfo.contains(info)
        }

        //获取不能添加的service中需要显示的service列表
        val extraComposeDataList =
            with(IxroLinHelper) { manager.collectCardConfigs(canNotComposeServiceInfo, owner) }
        //获取额外需要显示的服务列表
        val extraShowServiceInfoList = canNotComposeServiceInfo.filter { info ->
            return@filter extraComposeDataList.map {
                // Services that collectCardConfigs returned no config for are left out of the
                // result entirely; the earlier split into not-composed services uses list equality
                // on ServiceInfo, while the match here uses serviceId.
                return@map it.serviceId
            }.contains(info.serviceId)
        }

        //构建应用卡片
        val composeServiceCardList = canComposeServiceInfo.map {
            // A null initData is replaced with an empty string before building.
            val initData = it.initData ?: ""
            // The !! holds because canComposeServiceInfo was filtered to serviceIds present in
            // composeDataList; if two configs share a serviceId, the first one is used.
            CardBuilder.build(
                it, initData, it.cannotFenroLia,
                it.forceRebuild,
                composeDataList.firstOrNull { info ->
                    return@firstOrNull it.serviceId == info.serviceId
                }!!)
        }

        //构建其他服务
        val extraComposeServiceCardList = extraShowServiceInfoList.map {
            val initData = it.initData ?: ""
            // The !! holds because extraShowServiceInfoList was filtered to serviceIds present in
            // extraComposeDataList.
            CardBuilder.build(
                it, initData, it.cannotFenroLia,
                it.forceRebuild,
                extraComposeDataList.firstOrNull { info ->
                    return@firstOrNull it.serviceId == info.serviceId
                }!!)
        }

        //返回组合卡片信息数据
        return GroupCardUIData(composeServiceCardList, extraComposeServiceCardList)
    }

    companion object {}

    /**
     * Returning an AppendingTransformServices with no services skips the fill, so compose builds
     * only extra cards.
     */
    abstract fun selectCandidates(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?
    ): AppendingTransformServices
}
