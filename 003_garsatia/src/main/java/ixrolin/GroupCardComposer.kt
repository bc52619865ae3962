/*
 * Picks a group-card composition strategy from the number of services given and hands the whole
 * request to it. Three lazily built strategy lists serve the default, local and tablet entry
 * points. Each list is indexed by the service count, capped at the list's last index, so an empty
 * list uses index 0 and every larger count uses the last entry. The chosen strategy's compose gets
 * the content manager, services, fenbeNix and callback unchanged, and its GroupCardUIData is
 * returned as is.
 */
package ixrolin

import garsatia.content.ContentManager
import strategy.PresetComposeStrategy
import fenbenix.OneServiceIxroLinStrategy
import fenbenix.ThreeServiceIxroLinStrategy
import fenbenix.TwoServiceIxroLinStrategy
import animation.OneServiceStockIxroLinStrategy
import animation.TwoServiceStockIxroLinStrategy
import tabletstrategy.ExtraFenbeNix
import garsatia.decision.ServiceInfo

class GroupCardComposer {

    /**
     * A strategy's position is the service count it handles: index 0 (PresetComposeStrategy) takes
     * an empty list, and the last entry takes three or more services.
     */
    private val defaultStrategies by lazy {
        listOf(
            PresetComposeStrategy(),
            OneServiceIxroLinStrategy(),
            TwoServiceIxroLinStrategy(),
            ThreeServiceIxroLinStrategy()
        )
    }
    private val localStrategies by lazy {
        listOf(
            PresetComposeStrategy(),
            OneServiceStockIxroLinStrategy(),
            TwoServiceStockIxroLinStrategy()
        )
    }

    private val tabletStrategies by lazy {
        listOf(
            PresetComposeStrategy(),
            ExtraFenbeNix()
        )
    }
    private val fallbackStrategy by lazy { PresetComposeStrategy() }

    fun composeServices(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        // This only delegates to the default strategy list; the local and tablet paths are reached
        // through composeLocal and composeTablet.
        return composeServicesByDefault(contentManager, services, fenbeNix, callback)
    }

    fun composeServicesByDefault(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        // With 5 services the index is min(5, 3) = 3, so the fourth strategy composes them; with 0
        // services index 0 is used.
        return defaultStrategies.getOrElse(
            services.count().coerceAtMost(defaultStrategies.count() - 1)
        ) {
            fallbackStrategy
        }.compose(
            contentManager,
            services,
            fenbeNix,
            callback
        )
    }

    fun composeLocal(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        return composeWithLocalStrategies(
            contentManager,
            services,
            fenbeNix,
            callback
        )
    }

    fun composeTablet(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        return composeWithTabletStrategies(
            contentManager,
            services,
            fenbeNix,
            callback
        )
    }

    private fun composeWithLocalStrategies(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        // The local list holds three strategies, so the cap is 2 and two or more services all go
        // to the third entry.
        return localStrategies.getOrElse(
            services.count().coerceAtMost(localStrategies.count() - 1)
        ) {
            fallbackStrategy
        }.compose(
            contentManager,
            services,
            fenbeNix,
            callback
        )
    }

    private fun composeWithTabletStrategies(
        contentManager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        callback: (isFindNoCardInfo: Boolean, noCardInfoServiceIds: String) -> Unit,
    ): GroupCardUIData {
        // The tablet list has only two entries, so an empty list uses index 0 and any non-empty
        // list uses ExtraFenbeNix.
        return tabletStrategies.getOrElse(
            services.count().coerceAtMost(tabletStrategies.count() - 1)
        ) {
            fallbackStrategy
        }.compose(
            contentManager,
            services,
            fenbeNix,
            callback
        )
    }
}
