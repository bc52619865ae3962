package garsatia.app.bean

import android.os.Bundle
import com.oplus.pantanal.log.common.LogSink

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
    val supportUseServiceDecisionFromPlugin: Boolean? = builder.supportUseServiceDecisionFromPlugin
    val isSupportChildThread: Boolean = builder.isSupportChildThread

    /** How long a card may take to load, in milliseconds. */
    val loadTimeout: Long = builder.loadTimeout

    /** The host's own log sink, if it hands one in. */
    val logger: LogSink? = builder.logger

    /** Whether a seedling card's UI data is also parsed as the seedling engine reads it. */
    val shouldParseSeedlingUIData: Boolean = builder.shouldParseSeedlingUIData

    /** The host's entrance as the quick-app card engine's start takes it. */
    fun getBundle(): Bundle = Bundle().apply {
        putInt("hostId", entrance.host)
        putInt("entranceType", entrance.entranceType)
    }

    override fun toString(): String =
        "Configuration(entrance=$entrance, mode=$mode, supportedCardCategory=$supportedCardCategory, " +
            "shouldPreInitSeedlingPlugin=$shouldPreInitSeedlingPlugin, shouldPreInitInstantSdk=$shouldPreInitInstantSdk, " +
            "shouldNotifyCardServiceToInit=$shouldNotifyCardServiceToInit, " +
            "supportUseServiceDecisionFromPlugin=$supportUseServiceDecisionFromPlugin, " +
            "isSupportChildThread=$isSupportChildThread, loadTimeout=$loadTimeout)"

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
        var supportUseServiceDecisionFromPlugin: Boolean? = null
            private set
        var isSupportChildThread: Boolean = false
            private set
        var loadTimeout: Long = DEFAULT_LOAD_TIMEOUT
            private set
        var logger: LogSink? = null
            private set
        var shouldParseSeedlingUIData: Boolean = false
            private set

        fun entrance(entrance: Entrance) = apply { this.entrance = entrance }

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun supportedCardCategory(categories: List<CardCategory>) = apply { supportedCardCategory = categories }

        fun shouldPreInitSeedlingPlugin(value: Boolean) = apply { shouldPreInitSeedlingPlugin = value }

        fun shouldPreInitInstantSdk(value: Boolean) = apply { shouldPreInitInstantSdk = value }

        fun shouldNotifyCardServiceToInit(value: Boolean) = apply { shouldNotifyCardServiceToInit = value }

        fun supportUseServiceDecisionFromPlugin(value: Boolean?) = apply { supportUseServiceDecisionFromPlugin = value }

        fun isSupportChildThread(value: Boolean) = apply { isSupportChildThread = value }

        fun loadTimeout(millis: Long) = apply { loadTimeout = millis }

        fun logger(logger: LogSink?) = apply { this.logger = logger }

        fun shouldParseSeedlingUIData(value: Boolean) = apply { shouldParseSeedlingUIData = value }

        fun build(): Configuration = Configuration(this)
    }

    companion object {
        const val DEFAULT_LOAD_TIMEOUT = 3000L
    }
}
