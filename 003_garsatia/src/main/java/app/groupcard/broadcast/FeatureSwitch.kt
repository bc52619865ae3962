package app.groupcard.broadcast

import registry.RusFeatureSwitchCache
import utils.SdkVersionUtil

/**
 * The group card's feature switches. A feature runs unless the cloud's feature-switch config
 * ("apps_ums_group_card_features_switch") turns it off; calls into the host also need a host SDK
 * of at least the version that brought them.
 */
object FeatureSwitch {

    private fun feature(key: String): Boolean = RusFeatureSwitchCache.isFeatureOn(key, true)

    fun isSupported(version: Int): Boolean = SdkVersionUtil.isSupportVersion(version)

    fun isEnabled(version: Int): Boolean = SdkVersionUtil.isSupportVersion(version)

    fun isAppVersionAtLeast(version: Int): Boolean = SdkVersionUtil.isSupportVersion(version)

    fun isSceneFeatureEnabled(): Boolean = feature("scene")

    fun isMultiInstanceFeatureEnabled(): Boolean = feature("multiInstance")

    fun isMultiFocusEnabled(): Boolean = feature("multiFocus")

    fun isLocalBottomServiceEnabled(): Boolean = feature("localBottomService")

    fun isIntentPositionEnabled(): Boolean = feature("intentPosition")

    fun isFeedbackEnabled(): Boolean = feature("feedback")

    fun isGasBlurSupported(): Boolean = feature("gasBlur")

    fun isDecisionCardConfigEnabled(): Boolean = feature("decisionCardConfig")

    fun isDecisionCardEnabled(): Boolean = feature("decisionCard")

    fun isServiceInstanceEnabled(): Boolean = feature("serviceInstance")

    val isInstanceIdEnabled: Boolean
        get() = feature("instanceId")

    fun isSupportServiceExtras(): Boolean = feature("serviceExtras")

    fun isSupportSizeToCardConfig(): Boolean = feature("sizeToCardConfig")

    fun isUnregisterAllSupported(): Boolean = feature("unregisterAll")

    fun isExtendedSceneInfoSupported(): Boolean = feature("extendedSceneInfo")
}
