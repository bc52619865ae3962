/*
 * Hides a fixed set of the assistant screen's own card providers from local card config when the
 * OS version is above 22. shouldUpdate returns true for a config whose componentName appears in
 * the list and logs its type. This class keeps no local state, so clearLocal has nothing to do.
 */
package com.oplus.ums.card.configuration

import com.heytap.addon.os.OplusBuild
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.repository.CardConfigLocalSource
import org.koin.core.component.KoinComponent

/**
 * <pre>
 *     desc   : APP 自建卡片能力禁用
 * </pre>
 * @see com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig#type
 */
internal class AppSelfCardDisabilityChanger : CardConfigLocalSource(), KoinComponent {

    /**
     * 在较新的系统版本上过滤 APP 自建卡片
     */
    override fun shouldUpdate(appLocalCardConfig: AppLocalCardConfig): Boolean {
        var shouldFilter = if (OplusBuild.getOplusOSVERSION() > 22) {
            // Matching is exact string equality on the full provider class name. Any other package
            // or class name is never filtered.
            selfCardProviders.contains(appLocalCardConfig.componentName)
        } else {
            // On OS version 22 or below, nothing is filtered and nothing is logged.
            false
        }
        if (shouldFilter) {
            CardLogger.debug(TAG, "card Type shouldFilter: ${appLocalCardConfig.type}")
        }
        return shouldFilter
    }

    override fun clearLocal() {}

    companion object {
        /**
         * Shared by all instances. Adding a provider here filters it on every qualifying device.
         */
        private val selfCardProviders = arrayListOf(
            "com.oplus.assistantscreen.card.favorite.FavoriteCardWidgetProvider",// 收藏
            "com.oplus.assistantscreen.card.cupid.CupidCardWidgetProvider",
            "com.oplus.assistantscreen.card.note.NoteCardProvider",// 备忘录
            "com.oplus.assistantscreen.card.mydevices.MyDevicesCardProvider",// 我的设备
            "com.oplus.assistantscreen.card.ai_optimize.AiOptimizeWidgetProvider",
            "com.oplus.assistantscreen.card.contact.ContactCardWidgetProvider"// 联系人
        )
        private const val TAG = "AppSelfCardDisabilityChanger"
    }

}
