// Stand-in for the host's seedling SDK start options, which can't be had: what a host starts the seedling plug-in with, made with its Builder.
package com.oplus.seedling.sdk

import com.oplus.seedling.sdk.entity.EngineType

class SeedlingInitConfig private constructor(builder: Builder) {
    val engineType: EngineType = builder.engineType
    val supportInteruptCreatingSeedlingCard: Boolean = builder.supportInteruptCreatingSeedlingCard
    val isContextLoadedByAppDefaultClassLoader: Boolean = builder.isContextLoadedByAppDefaultClassLoader
    val hostClassLoader: ClassLoader? = builder.hostClassLoader
    val deltaOfLCAParentClassLoader: Int = builder.deltaOfLCAParentClassLoader
    val initViaPantacardSdk: Boolean = builder.initViaPantacardSdk
    val needHostHandleCardBg: Boolean = builder.needHostHandleCardBg
    val isHostLightColor: Boolean = builder.isHostLightColor
    val extrasDataToEngine: Map<String, Any>? = builder.extrasDataToEngine
    val checkForceCopySwitch: Boolean = builder.checkForceCopySwitch
    val entranceType: Int = builder.entranceType
    val isSupportAddParamsToIntent: Boolean = builder.isSupportAddParamsToIntent
    val extrasDataToPlugin: Map<String, Any>? = builder.extrasDataToPlugin

    override fun toString(): String =
        "SeedlingInitConfig(engineType=$engineType, entranceType=$entranceType, " +
            "supportInteruptCreatingSeedlingCard=$supportInteruptCreatingSeedlingCard, initViaPantacardSdk=$initViaPantacardSdk)"

    class Builder {
        internal var engineType = EngineType.STANDARD
        internal var supportInteruptCreatingSeedlingCard = false
        internal var isContextLoadedByAppDefaultClassLoader = false
        internal var hostClassLoader: ClassLoader? = null
        internal var deltaOfLCAParentClassLoader = 0
        internal var initViaPantacardSdk = false
        internal var needHostHandleCardBg = false
        internal var isHostLightColor = false
        internal var extrasDataToEngine: Map<String, Any>? = null
        internal var checkForceCopySwitch = false
        internal var entranceType = 0
        internal var isSupportAddParamsToIntent = false
        internal var extrasDataToPlugin: Map<String, Any>? = null

        fun engineType(value: EngineType) = apply { engineType = value }
        fun supportInteruptCreatingSeedlingCard(value: Boolean) = apply { supportInteruptCreatingSeedlingCard = value }
        fun isContextLoadedByAppDefaultClassLoader(value: Boolean) = apply { isContextLoadedByAppDefaultClassLoader = value }
        fun hostClassLoader(value: ClassLoader?) = apply { hostClassLoader = value }
        fun deltaOfLCAParentClassLoader(value: Int) = apply { deltaOfLCAParentClassLoader = value }
        fun initViaPantacardSdk(value: Boolean) = apply { initViaPantacardSdk = value }
        fun needHostHandleCardBg(value: Boolean) = apply { needHostHandleCardBg = value }
        fun isHostLightColor(value: Boolean) = apply { isHostLightColor = value }

        fun extrasDataToEngine(value: Map<String, Any>?) = apply { extrasDataToEngine = value }

        fun checkForceCopySwitch(value: Boolean) = apply { checkForceCopySwitch = value }
        fun entranceType(value: Int) = apply { entranceType = value }
        fun isSupportAddParamsToIntent(value: Boolean) = apply { isSupportAddParamsToIntent = value }
        fun extrasDataToPlugin(value: Map<String, Any>?) = apply { extrasDataToPlugin = value }
        fun build() = SeedlingInitConfig(this)
    }
}
