/*
 * Builds the seedling SDK's init config from the app Configuration, copying its host, class
 * loader, entrance and extras settings one to one and always requesting initialisation via the
 * pantacard SDK.
 */
@file:JvmName("SeedlingConfigMapper")

package garsatia.app.seedling

import com.oplus.seedling.sdk.SeedlingInitConfig
import com.oplus.seedling.sdk.entity.EngineType
import garsatia.app.bean.Configuration

fun toSeedlingInitConfig(configuration: Configuration): SeedlingInitConfig {
    // A missing seeding configuration, a missing engine type, or Standard all give STANDARD; any
    // other engine type maps to LITE.
    val engineType = when (configuration.seedingConfiguration?.engineType) {
        null -> EngineType.STANDARD
        SeedingEngineType.Standard -> EngineType.STANDARD
        else -> EngineType.LITE
    }

    return SeedlingInitConfig.Builder().engineType(engineType)
        .supportInteruptCreatingSeedlingCard(configuration.supportInterruptLoadingSeedlingCard)
        .isContextLoadedByAppDefaultClassLoader(configuration.isContextLoadedByAppDefaultClassLoader)
        .hostClassLoader(configuration.hostClassLoader).deltaOfLCAParentClassLoader(configuration.deltaOfLCAParentClassLoader)
        .initViaPantacardSdk(true)
        .needHostHandleCardBg(configuration.needHostHandleCardBg)
        .isHostLightColor(configuration.isHostLightColor)
        .extrasDataToEngine(configuration.extrasDataToEngine)
        .checkForceCopySwitch(configuration.checkForceCopySwitch)
        .entranceType(configuration.entrance.entranceType)
        .isSupportAddParamsToIntent(configuration.isSupportAddParamsToIntent)
        .extrasDataToPlugin(configuration.extrasDataToPlugin)
        .build()
}
