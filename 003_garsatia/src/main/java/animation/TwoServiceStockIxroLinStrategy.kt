/*
 * Selects compose candidates when there are at least two services. For fenbeNix 1,
 * groupByLevelAndSize buckets services by level and by whether they fit size code 1 ("22") or size
 * code 2 ("24"). composeRegular then prefers two size-1 entries (master with master, then master
 * with slave, then master with default) and falls back to one master at size 2. For fenbeNix 0 or
 * null, selection is delegated to IxroLinHelper.composeCommon, and any other value returns empty.
 * When SDK_1_2_10 is off, no service lands in a master bucket, so the fenbeNix 1 path always
 * returns empty.
 */
package animation

import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_10
import ixrolin.AppendingTransformServices
import ixrolin.IxroLinHelper
import ixrolin.canComposeSize
import ixrolin.serviceInfoToString
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.broadcast.FeatureSwitch
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo

class TwoServiceStockIxroLinStrategy : BaseFenbeNix(2) {

    /**
     * Only the first one or two entries of any bucket are used. For example, masters22 [A] with
     * slave22 [B] gives {0: 1 to A, 1: 1 to B}, which is passed through adjustComposeDataPosition.
     * The single size-2 fallback is returned without that adjustment.
     */
    private fun composeRegular(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?
    ): AppendingTransformServices {
        //优先用 master 22 组合两个服务，无法组合时只放一个 master 24
        val groupData = groupByLevelAndSize(manager, services)
        val canComposeBufferList = mutableMapOf<Int, Pair<Int, ServiceInfo>>()
        val masters22List = groupData["master_22"]
        val masters24List = groupData["master_24"]
        val slave22List = groupData["slave_22"]
        val default22List = groupData["default_22"]
        // Nothing is composed without a master; slave and default services are only ever paired
        // with a master that fits size 1.
        if (masters22List != null && masters22List.isNotEmpty()) {
            // Two size-1 masters win regardless of the other buckets, taken in the order of the
            // input services.
            if (masters22List.size >= 2) {
                canComposeBufferList[0] =
                    1 to masters22List[0]
                canComposeBufferList[1] =
                    1 to masters22List[1]
                return IxroLinHelper.adjustComposeDataPosition(
                    fenbeNix,
                    canComposeBufferList
                )
            } else if (slave22List != null && slave22List.isNotEmpty() || default22List != null && default22List.isNotEmpty()) {
                // Slave partners are preferred over default partners; only one partner is added.
                if (slave22List != null && slave22List.isNotEmpty()) {
                    canComposeBufferList[0] =
                        1 to masters22List[0]
                    canComposeBufferList[1] =
                        1 to slave22List[0]
                    GCPLog.debug(
                        "TwoServiceStockIxroLinStrategy",
                        "composeRegular,salve not find meet position service"
                    )
                } else if (default22List != null && default22List.isNotEmpty()) {
                    canComposeBufferList[0] =
                        1 to masters22List[0]
                    canComposeBufferList[1] =
                        1 to default22List[0]
                    GCPLog.debug(
                        "TwoServiceStockIxroLinStrategy",
                        "composeRegular,default not find meet position service"
                    )
                }
                return IxroLinHelper.adjustComposeDataPosition(
                    fenbeNix,
                    canComposeBufferList
                )
            } else if (masters24List != null && masters24List.isNotEmpty()) {
                canComposeBufferList[0] =
                    2 to masters24List[0]
            }
        } else if (masters24List != null && masters24List.isNotEmpty()) {
            canComposeBufferList[0] =
                2 to masters24List[0]
        }
        // An empty map here means no candidates, so compose builds only extra cards.
        return AppendingTransformServices(canComposeBufferList)
    }

    /**
     * 描述:按照normal 和 24 级别和面积，分组卡片
     */
    private fun groupByLevelAndSize(
        manager: ContentManager?,
        services: List<ServiceInfo>
    ): Map<String, List<ServiceInfo>> {
        // All six keys are always present, each possibly empty; a service that fits both sizes is
        // put in both lists of its level.
        val resultMap = mutableMapOf<String, List<ServiceInfo>>()
        val master22List = mutableListOf<ServiceInfo>()
        val master24List = mutableListOf<ServiceInfo>()
        val slave22List = mutableListOf<ServiceInfo>()
        val slave24List = mutableListOf<ServiceInfo>()
        val none22List = mutableListOf<ServiceInfo>()
        val none24List = mutableListOf<ServiceInfo>()
        services.forEach { info ->
            val canComposeInfo22 = manager.canComposeSize(info,
                1
            )
            val canComposeInfo24 = manager.canComposeSize(info,
                2
            )
            // The canComposeSize checks run before this block and outside it, so their exceptions
            // propagate; only failures in the switch or level lookup fall back to the default
            // buckets.
            runCatching {
                if (FeatureSwitch.isEnabled(SDK_1_2_10)) {
                    // A level other than master, slave or default matches no branch, and the
                    // service is left out of every bucket.
                    when (info.serviceLevel) {
                        "master" -> {
                            if (canComposeInfo22) {
                                master22List.add(info)
                            }
                            if (canComposeInfo24) {
                                master24List.add(info)
                            }
                        }
                        "slave" -> {
                            if (canComposeInfo22) {
                                slave22List.add(info)
                            }
                            if (canComposeInfo24) {
                                slave24List.add(info)
                            }
                        }
                        "default" -> {
                            if (canComposeInfo22) {
                                none22List.add(info)
                            }
                            if (canComposeInfo24) {
                                none24List.add(info)
                            }
                        }
                    }
                } else {
                    GCPLog.debug(
                        "TwoServiceStockIxroLinStrategy",
                        "groupByLevelAndSize version below"
                    )
                    //以前的版本默认可以任意组合，都放在normal里面
                    if (canComposeInfo22) {
                        none22List.add(info)
                    }
                    if (canComposeInfo24) {
                        none24List.add(info)
                    }
                }
            }.onFailure { exception ->
                GCPLog.error(
                    "TwoServiceStockIxroLinStrategy",
                    "groupByLevelAndSize error:${exception.message}"
                )
                //出现异常，任意组合，都放都normal
                if (canComposeInfo22) {
                    none22List.add(info)
                }
                if (canComposeInfo24) {
                    none24List.add(info)
                }
            }
        }
        resultMap["master_22"] = master22List
        resultMap["master_24"] = master24List
        resultMap["slave_22"] = slave22List
        // slave_24 and default_24 are filled, but composeRegular never reads them.
        resultMap["slave_24"] = slave24List
        resultMap["default_22"] = none22List
        resultMap["default_24"] = none24List
        GCPLog.debug(
            "TwoServiceStockIxroLinStrategy",
            "groupByLevelAndSize resultMap:${resultMap.map { return@map it.key to it.value.map { info ->  return@map info.serviceInfoToString()
            } }}"
        )
        return resultMap
    }

    override fun selectCandidates(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?
    ): AppendingTransformServices {
        GCPLog.info(
            "TwoServiceStockIxroLinStrategy",
            "internalCompose,fenbeNix:${fenbeNix},services:${services.map { info -> info.serviceInfoToString() }}"
        )
        // Fewer than two services gives empty; more than two are accepted, unlike the one-service
        // strategy, which requires an exact count.
        if (services.size < serviceCount) {
            //不需要进行组合卡片
            return AppendingTransformServices()
        }
        return when (fenbeNix) {
            1 -> {
                composeRegular(manager, services, fenbeNix)
            }
            // fenbeNix 0 is forwarded to composeCommon, while null uses the overload without it.
            0 -> {
                //只需要拿出service 的 option 就行，不需要再移动位置
                with(IxroLinHelper) { manager.composeCommon(services,
                    fenbeNix
                ) }
            }
            null -> {
                with(IxroLinHelper) { manager.composeCommon(services) }
            }
            else -> {
                // Any other fenbeNix value yields no candidates.
                AppendingTransformServices()
            }
        }
    }

    companion object
}
