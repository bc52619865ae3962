/*
 * Holds a host's card-SDK setup as read-only properties, each copied from the Builder when the
 * constructor runs, so later builder calls don't change a built Configuration. A host chains the
 * Builder's setters, each returning the same Builder, then calls build(). Anything never set keeps
 * the Builder's default: UNKNOWN entrance, STANDARD mode, no categories, false flags, 0, null
 * objects and a 3000 ms load timeout. Lists, maps, class loaders and interceptors are held by
 * reference, not copied. getBundle hands out only the entrance's two numbers.
 */
package garsatia.app.bean

import garsatia.app.ILaunchInterceptor
import android.os.Bundle
import com.oplus.pantanal.log.common.LogSink
import garsatia.app.seedling.SeedlingConfiguration

/**
 * How a host sets up the card SDK, made with its [Builder]: the entrance that the host shows cards in,
 * the mode its cards run in, the card categories it shows and which engines it starts in advance.
 */
class Configuration(builder: Builder) {
    val entrance: Entrance = builder.entrance
    val mode: Mode = builder.mode
    val supportedCardCategory: List<CardCategory> = builder.supportedCardCategory
    val shouldPreInitSeedlingPlugin: Boolean = builder.shouldPreInitSeedlingPlugin
    val shouldPreInitInstantSdk: Boolean = builder.shouldPreInitInstantSdk
    val shouldNotifyCardServiceToInit: Boolean = builder.shouldNotifyCardServiceToInit
    /**
     * This value has three states: null stays when the host never calls its setter, which keeps it
     * apart from an explicit false.
     */
    val supportUseServiceDecisionFromPlugin: Boolean? = builder.supportUseServiceDecisionFromPlugin
    val isSupportChildThread: Boolean = builder.isSupportChildThread

    /** How long a card may take to load, in milliseconds. */
    val loadTimeout: Long = builder.loadTimeout

    /** The host's own log sink, if it hands one in. */
    val logger: LogSink? = builder.logger

    /** Whether a seedling card's UI data is also parsed as the seedling engine reads it. */
    val shouldParseSeedlingUIData: Boolean = builder.shouldParseSeedlingUIData

    /** How the host starts the seedling plug-in (see garsatia.app.seedling.toSeedlingInitConfig). */
    val seedingConfiguration: SeedlingConfiguration? = builder.seedingConfiguration
    val supportInterruptLoadingSeedlingCard: Boolean = builder.supportInterruptLoadingSeedlingCard
    val isContextLoadedByAppDefaultClassLoader: Boolean = builder.isContextLoadedByAppDefaultClassLoader
    val hostClassLoader: ClassLoader? = builder.hostClassLoader
    val deltaOfLCAParentClassLoader: Int = builder.deltaOfLCAParentClassLoader
    val needHostHandleCardBg: Boolean = builder.needHostHandleCardBg
    val isHostLightColor: Boolean = builder.isHostLightColor
    /**
     * This is the host's map itself, not a copy, so changes the host makes to it after build show
     * up here too.
     */
    val extrasDataToEngine: Map<String, Any>? = builder.extrasDataToEngine
    val checkForceCopySwitch: Boolean = builder.checkForceCopySwitch
    val isSupportAddParamsToIntent: Boolean = builder.isSupportAddParamsToIntent
    val extrasDataToPlugin: Map<String, Any>? = builder.extrasDataToPlugin
    /** The host's launch interceptors: one for all its cards, one per entrance for seedling cards, and whether they take the second form. */
    val launcherInterceptor: ILaunchInterceptor? = builder.launcherInterceptor
    /**
     * Keyed by entrance; it is null when the host sets no per-entrance interceptors.
     */
    val launchInterceptorMap: Map<Entrance, ILaunchInterceptor>? = builder.launchInterceptorMap
    val enableV2Callback: Boolean = builder.enableV2Callback
    /** For quick-app cards: whether a launch may look up the clicked card's view, and whether a rendered card is shown again without a reload. */
    val enableInstantCardView: Boolean = builder.enableInstantCardView
    val interceptorInstantCardReload: Boolean = builder.interceptorInstantCardReload

    /** The host's entrance as the quick-app card engine's start takes it. */
    fun getBundle(): Bundle = Bundle().apply {
        // Both numbers come from the Entrance value, so a host that never set one sends UNKNOWN's
        // host and type.
        putInt("hostId", entrance.host)
        putInt("entranceType", entrance.entranceType)
    }

    /**
     * Leaves out every setting after loadTimeout, such as class loaders, maps and interceptors, so
     * logs of a Configuration show none of them.
     */
    override fun toString(): String =
        "Configuration(entrance=$entrance, mode=$mode, supportedCardCategory=$supportedCardCategory, " +
            "shouldPreInitSeedlingPlugin=$shouldPreInitSeedlingPlugin, shouldPreInitInstantSdk=$shouldPreInitInstantSdk, " +
            "shouldNotifyCardServiceToInit=$shouldNotifyCardServiceToInit, " +
            "supportUseServiceDecisionFromPlugin=$supportUseServiceDecisionFromPlugin, " +
            "isSupportChildThread=$isSupportChildThread, loadTimeout=$loadTimeout)"

    /**
     * Each property's setter is private, so it changes only through the chained method of the same
     * name. For example, Builder().entrance(e).loadTimeout(5000).build() gives loadTimeout 5000,
     * while mode stays STANDARD and every flag stays false.
     */
    class Builder {
        var entrance: Entrance = Entrance.UNKNOWN
            private set
        var mode: Mode = Mode.STANDARD
            private set
        var supportedCardCategory: List<CardCategory> = emptyList()
            private set
        var shouldPreInitSeedlingPlugin: Boolean = false
            private set
        var shouldPreInitInstantSdk: Boolean = false
            private set
        var shouldNotifyCardServiceToInit: Boolean = false
            private set
        /**
         * Starts as null, and build passes that null through to the Configuration.
         */
        var supportUseServiceDecisionFromPlugin: Boolean? = null
            private set
        var isSupportChildThread: Boolean = false
            private set
        /**
         * The value is taken as given with no range check, so 0 or a negative number reaches the
         * Configuration unchanged.
         */
        var loadTimeout: Long = DEFAULT_LOAD_TIMEOUT
            private set
        var logger: LogSink? = null
            private set
        var shouldParseSeedlingUIData: Boolean = false
            private set
        var seedingConfiguration: SeedlingConfiguration? = null
            private set
        var supportInterruptLoadingSeedlingCard: Boolean = false
            private set
        var isContextLoadedByAppDefaultClassLoader: Boolean = false
            private set
        var hostClassLoader: ClassLoader? = null
            private set
        var deltaOfLCAParentClassLoader: Int = 0
            private set
        var needHostHandleCardBg: Boolean = false
            private set
        var isHostLightColor: Boolean = false
            private set
        var extrasDataToEngine: Map<String, Any>? = null
            private set
        var checkForceCopySwitch: Boolean = false
            private set
        var isSupportAddParamsToIntent: Boolean = false
            private set
        var extrasDataToPlugin: Map<String, Any>? = null
            private set
        var launcherInterceptor: ILaunchInterceptor? = null
            private set
        var launchInterceptorMap: Map<Entrance, ILaunchInterceptor>? = null
            private set
        var enableV2Callback: Boolean = false
            private set
        var enableInstantCardView: Boolean = false
            private set
        var interceptorInstantCardReload: Boolean = false
            private set

        /**
         * apply assigns the value and returns this same Builder, so calls chain in any order; if a
         * setter is called twice, the last value wins.
         */
        fun entrance(entrance: Entrance) = apply { this.entrance = entrance }

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun supportedCardCategory(categories: List<CardCategory>) = apply { supportedCardCategory = categories }

        fun shouldPreInitSeedlingPlugin(value: Boolean) = apply { shouldPreInitSeedlingPlugin = value }

        fun shouldPreInitInstantSdk(value: Boolean) = apply { shouldPreInitInstantSdk = value }

        fun shouldNotifyCardServiceToInit(value: Boolean) = apply { shouldNotifyCardServiceToInit = value }

        fun supportUseServiceDecisionFromPlugin(value: Boolean?) = apply { supportUseServiceDecisionFromPlugin = value }

        fun isSupportChildThread(value: Boolean) = apply { isSupportChildThread = value }

        /**
         * In milliseconds; loadTimeout(5000) replaces the 3000 default.
         */
        fun loadTimeout(millis: Long) = apply { loadTimeout = millis }

        fun logger(logger: LogSink?) = apply { this.logger = logger }

        fun shouldParseSeedlingUIData(value: Boolean) = apply { shouldParseSeedlingUIData = value }

        fun seedingConfiguration(value: SeedlingConfiguration?) = apply { seedingConfiguration = value }

        fun supportInterruptLoadingSeedlingCard(value: Boolean) = apply { supportInterruptLoadingSeedlingCard = value }

        fun isContextLoadedByAppDefaultClassLoader(value: Boolean) = apply { isContextLoadedByAppDefaultClassLoader = value }

        fun hostClassLoader(value: ClassLoader?) = apply { hostClassLoader = value }

        fun deltaOfLCAParentClassLoader(value: Int) = apply { deltaOfLCAParentClassLoader = value }

        fun needHostHandleCardBg(value: Boolean) = apply { needHostHandleCardBg = value }

        fun isHostLightColor(value: Boolean) = apply { isHostLightColor = value }

        fun extrasDataToEngine(value: Map<String, Any>?) = apply { extrasDataToEngine = value }

        fun checkForceCopySwitch(value: Boolean) = apply { checkForceCopySwitch = value }

        /**
         * Sets the single interceptor; the per-entrance map has its own setter below, and neither
         * setter clears the other.
         */
        fun launcherInterceptor(value: ILaunchInterceptor?) = apply { launcherInterceptor = value }

        fun launchInterceptorMap(value: Map<Entrance, ILaunchInterceptor>?) = apply { launchInterceptorMap = value }

        fun enableV2Callback(value: Boolean) = apply { enableV2Callback = value }

        fun enableInstantCardView(value: Boolean) = apply { enableInstantCardView = value }

        fun interceptorInstantCardReload(value: Boolean) = apply { interceptorInstantCardReload = value }

        fun isSupportAddParamsToIntent(value: Boolean) = apply { isSupportAddParamsToIntent = value }

        fun extrasDataToPlugin(value: Map<String, Any>?) = apply { extrasDataToPlugin = value }

        /**
         * Makes a new Configuration on each call from the builder's values at that moment, so one
         * builder can build several, each a snapshot; later setter calls change only
         * configurations built after them.
         */
        fun build(): Configuration = Configuration(this)
    }

    companion object {
        /**
         * In milliseconds; the Builder starts loadTimeout at this value.
         */
        const val DEFAULT_LOAD_TIMEOUT = 3000L
    }
}
