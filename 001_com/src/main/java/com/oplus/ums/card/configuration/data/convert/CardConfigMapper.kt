/*
 * Turns card configuration records into the app-facing CardConfig and picks one primary config
 * among cloud candidates. Both checks compare maintenance windows with the current wall-clock
 * time, so the same input can give different results at different moments. toCardConfig also reads
 * the dark-mode setting to choose preview images.
 */
package com.oplus.ums.card.configuration.data.convert

import android.annotation.SuppressLint
import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardMaintain
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.adapter.SuperChannelAdapter
import org.koin.core.component.KoinComponent

internal class CardConfigMapper : KoinComponent {
    companion object {

        /**
         * 从云控返回的多个卡片配置中选择主卡片配置。
         *
         * 选择规则：
         * 1. 排除正在维护中的卡片配置（即在对应对象中，当前时间落在 startTime 和 endTime 之间）；
         * 2. 如果有未维护的卡片，则在其中选择 priority 最小（优先级最高）的配置；
         * 3. 如果所有配置都在维护中，则直接从原始列表中选择 priority 最小（优先级最高）的配置。
         */
        fun selectPrimary(cloudConfigList: Collection<RawCardConfigPO>): RawCardConfigPO? {
            // A config with no maintenance block, or with a window that is not open right now,
            // counts as available.
            val nonMaintain = cloudConfigList.filter {
                it.cardMaintain == null || !betweenNowTime(
                    it.cardMaintain!!.startTime,
                    it.cardMaintain!!.endTime
                )
            }
            // minByOrNull keeps the first element on ties and gives null for an empty input.
            // Example: if A has priority 2 and is under maintenance and B has priority 5 and is
            // free, B is chosen; if both were under maintenance, A would be chosen.
            return nonMaintain.takeIf { it.isNotEmpty() }?.minByOrNull { it.priority }
                ?: cloudConfigList.minByOrNull { it.priority }
        }

        @SuppressLint("WrongConstant")
        fun toCardConfig(cardConfigPO: CardConfigPo): CardConfig {
            with(cardConfigPO) {
                // Dark images are used only when dark mode is on and darkPreview is non-empty;
                // otherwise the second preview slot takes previewSw480, and the material slot
                // takes materialPreview.
                val isDarkMode = ConfigUtils.isDarkMode()
                // Arguments are positional, so their order must follow CardConfig's constructor
                // parameters; the superchannel flag needs a non-empty serviceId found in
                // SuperChannelAdapter.serverIdSet and is logged only when true.
                return CardConfig(
                    groupId, groupTitle, groupIcon, groupOrder, type, name, desc,
                    if (isDarkMode && !darkPreview.isNullOrEmpty()) darkPreview!! else preview,
                    if (ConfigUtils.isDarkMode() && !darkPreview.isNullOrEmpty()) darkPreview!! else previewSw480,
                    size, orderInGroup, packageName, componentName, category,
                    resizable, supportActiveUpdate, minActiveUpdateInterval, updatePriority,
                    maxUpdateFrequency, operatingIcon, settingUrl, displayArea, minWidth, minHeight,
                    loadingIcon, loadingBgIcon, reservedFlag, defaultSubscribed, protocol,
                    serviceId, dragonflyType, dragonflySecure, dragonflyService,
                    skeletonPicPath, skeletonDarkPicPath, loadFailPicPath, loadFailDp, showTitle,
                    miniAppIcon, isDarkStyle, showWhenLocked, instantCardUrl,
                    serviceId?.isNotEmpty() == true && SuperChannelAdapter.serverIdSet.contains(serviceId).also { isSuperChannel ->
                        if (isSuperChannel) {
                            CardLogger.debugLazy("CardConfigMapper") { "superchannel card_id: $identification size: $size servieId: $serviceId" }
                        }
                    },
                    identification,
                    cardMaintain?.takeIf {
                        // Maintenance info reaches CardConfig only while its window is open;
                        // otherwise the field is null.
                        betweenNowTime(
                            it.startTime,
                            it.endTime
                        )
                    }?.let { cardMaintainConfig ->
                        CardMaintain(
                            cardMaintainConfig.style, cardMaintainConfig.description
                        )
                    },
                    if (ConfigUtils.isDarkMode() && !materialDarkPreview.isNullOrEmpty()) materialDarkPreview else materialPreview,
                    distributeType,
                    bizPkgName,
                    extras,
                )
            }
        }

        // True while the current time lies strictly inside the given range.
        private fun betweenNowTime(startTime: Long, endTime: Long): Boolean {
            // Read once so both bounds are compared against the same instant; with start 100 and
            // end 200, a now of 100 or 200 gives false.
            val now = System.currentTimeMillis()
            return startTime < now && endTime > now
        }
    }
}
