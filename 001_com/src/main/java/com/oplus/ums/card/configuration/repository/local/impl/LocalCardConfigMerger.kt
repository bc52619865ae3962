/*
 * Merges cloud card configs with local cards into one new list: cloud-derived entries come first,
 * followed by local cards whose serviceId is absent from the cloud list. Cloud and local cards are
 * matched on serviceId and size together. When the dev card cache is empty, only cloud entries
 * with data source 1 take details from a matching local card. Otherwise, every cloud entry that
 * matches a local card which is also a dev card takes that card's texts and images. The input
 * lists are only read.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.CardConfigMergeable
import org.koin.core.component.KoinComponent

class LocalCardConfigMerger : CardConfigMergeable, KoinComponent {

    override fun mergeCardConfigs(
        localCardConfigs: ArrayList<SeedlingLocalCardConfig>,
        cloudCardConfigs: List<RawCardConfigPO>
    ): ArrayList<RawCardConfigPO> {
        val cardConfigs = ArrayList<RawCardConfigPO>()
        val devCardConfigs = DevCardConfigCache.loadDevCards()
        // An empty dev cache selects the normal merge, and any dev card switches to the override
        // mode in the else branch.
        if (devCardConfigs.isEmpty()) {
            // With no cloud configs nothing is added here, so the result holds only the local
            // additions appended at the end.
            if (cloudCardConfigs.isNotEmpty()) {
                // Cloud configs with data source 1 take their details from the matching local card.
                cardConfigs.addAll(cloudCardConfigs.map { cloudCardConfig ->
                    if (1 == cloudCardConfig.dataSource) {
                        // The first local card with equal serviceId and size is used, e.g. cloud
                        // ("12", size 2) matches local ("12", 2) but not local ("12", 4); with no
                        // match the cloud entry is kept as is.
                        val localCardConfig = localCardConfigs.find { localCardConfig ->
                            localCardConfig.serviceId == cloudCardConfig.serviceId
                                && localCardConfig.size == cloudCardConfig.size
                        }
                        localCardConfig?.let {
                            // Identity, visuals and localized texts come from the local card,
                            // while scheduling, grouping and ordering fields stay from the cloud;
                            // the result is marked as data source 2.
                            cloudCardConfig.copy(
                                serviceId = localCardConfig.serviceId,
                                packageName = localCardConfig.packageName,
                                componentName = localCardConfig.componentName,
                                displayArea = localCardConfig.displayArea,
                                size = localCardConfig.size,
                                minActiveUpdateInterval =
                                    cloudCardConfig.minActiveUpdateInterval,
                                supportActiveUpdate = cloudCardConfig.supportActiveUpdate,
                                defaultSubscribed = cloudCardConfig.defaultSubscribed,
                                reservedFlag = cloudCardConfig.reservedFlag,
                                groupOrder = cloudCardConfig.groupOrder,
                                groupId = cloudCardConfig.groupId,
                                type = cloudCardConfig.type,
                                orderInGroup = cloudCardConfig.orderInGroup,
                                priority = cloudCardConfig.priority,
                                preview = localCardConfig.preview,
                                groupIcon = localCardConfig.groupIcon,
                                settingUrl = localCardConfig.settingUrl,
                                loadFailPicPath = localCardConfig.loadFailImage,
                                loadFailDp = localCardConfig.loadFailDp,
                                skeletonPicPath = localCardConfig.skeletonImage,
                                skeletonDarkPicPath = localCardConfig.skeletonDarkImage,
                                desc = CardConfigTextUtils.getLocalText(localCardConfig.desc),
                                name = CardConfigTextUtils.getLocalText(localCardConfig.name),
                                groupTitle = CardConfigTextUtils.getLocalText(localCardConfig.groupTitle),
                                darkPreview = localCardConfig.darkPreview,
                                showTitle = cloudCardConfig.showTitle,
                                appVersionLimitOperation = cloudCardConfig.appVersionLimitOperation,
                                appVersionLimitList = cloudCardConfig.appVersionLimitList,
                                dataSource = 2)
                        } ?: cloudCardConfig
                    } else {
                        // Cloud entries with any other data source pass through unchanged.
                        cloudCardConfig
                    }
                })
            }
        } else {
            // Only local cards that also exist as dev cards override the cloud configs.
            val cloudCards = localCardConfigs.filter { localCard ->
                devCardConfigs.any {
                    localCard.serviceId == it.serviceId &&
                        localCard.size == it.size
                }
            }
            // Unlike the normal mode, data source is neither checked nor changed here, so an
            // overridden entry keeps its cloud data source.
            cardConfigs.addAll(cloudCardConfigs.map { cloudCardConfig ->
                cloudCards.find { localCardConfig ->
                    cloudCardConfig.serviceId == localCardConfig.serviceId &&
                        cloudCardConfig.size == localCardConfig.size
                }?.run {
                    // Only group title, group icon, name, desc and the two previews are replaced,
                    // and the three texts are resolved through CardConfigTextUtils.getLocalText.
                    cloudCardConfig.copy(
                        groupTitle = CardConfigTextUtils.getLocalText(this.groupTitle),
                        groupIcon = this.groupIcon,
                        name = CardConfigTextUtils.getLocalText(this.name),
                        desc = CardConfigTextUtils.getLocalText(this.desc),
                        preview = this.preview,
                        darkPreview = this.darkPreview,
                    ).apply {
                        // Inside apply, this is the copied config, so the log shows the merged
                        // result.
                        CardLogger.debug("SeedingProcessor") {
                            "use debug card: ${this.groupId}|$this"
                        }
                    }
                } ?: run {
                    cloudCardConfig
                }
            })
        }
        // Only serviceIds are collected, so a local card is left out whenever its serviceId
        // appears in the cloud list, at any size.
        val rawCloudConfigs = cloudCardConfigs.map {
            it.serviceId
        }.toHashSet()
        // Local cards missing from the cloud are added as standalone configs.
        val localFixCardConfigs = localCardConfigs.filter {
            // apply logs the excluded card but returns the Boolean unchanged, and the negation
            // keeps only cards whose serviceId the cloud lacks.
            !rawCloudConfigs.contains(it.serviceId).apply {
                if (this) {
                    CardLogger.debug("SeedingProcessor") {
                        "exclude local card due to cloud: $it"
                    }
                }
            }
        }.map {
            // Each kept local card becomes a standalone config with data source 3 and reserved
            // flag 3. Its type is the serviceId parsed as an Int, e.g. "99" gives 99, while a
            // non-numeric id such as "abc" falls back to the fixed constant.
            RawCardConfigPO(
                serviceId = it.serviceId,
                dataSource = 3,
                type = it.serviceId.toIntOrNull()
                    ?: 2147483646,
                size = it.size,
                packageName = it.packageName,
                componentName = it.componentName,
                displayArea = it.displayArea,
                minActiveUpdateInterval = it.minActiveUpdateInterval,
                supportActiveUpdate = it.supportActiveUpdate,
                reservedFlag = 3,
                distributeType = "1"
            )
        }
        // The message lambda is only evaluated if the logger runs it, so building the two list
        // strings costs nothing otherwise.
        CardLogger.debug("SeedingProcessor") {
            "api get local card configs: $localCardConfigs \n" +
                "merged local card configs: $localFixCardConfigs"
        }
        // Local additions go after all cloud-derived entries, so the cloud order stays at the
        // front.
        cardConfigs.addAll(localFixCardConfigs)
        return cardConfigs
    }
}
