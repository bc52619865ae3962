package app.card

import android.content.Context
import android.content.res.Configuration
import app.resource.AssetStore

/**
 * One running lite card: the host view it draws into, the bundle it reads its files from, and the
 * display state (night mode, density, theme) its views are bound with.
 */
class CardEngine(
    val context: Context,
    val host: GallaVel,
    val cardId: String,
    val source: AssetStore
) {
    /** Where and what the card is, as its host tells it. */
    val cardData: GallaVel.CardInfo2
        get() = host.cardInfo

    var isNightMode: Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    val density: Float = context.resources.displayMetrics.density

    /** Tells the loads of one card session apart in the logs. */
    var sessionId: String = ""

    /** The colour domain the card's template draws its background from, if it names one. */
    var theme: String? = null

    /** The card's template view, which the engine's parsed nodes are bound to; the host sets it. */
    var listener: EngineCallback? = null

    /** The images the card asks its host for. */
    val controller: CardController = CardController()

    /** Loads the card's images into its views, from the bundle or the host. */
    val imageLoader: app.image.loader.ImageLoader by lazy {
        app.image.loader.ImageLoader(this, host.cardInfo.cardEntrance.name, host.instanceId)
    }

    /** Reads the card's bundle, loads its pages and binds their data to [listener]. */
    val cardFrontend: CardFrontend by lazy {
        CardFrontend(this, host.instanceId).also { it.updateDisplayInfo(host.cardInfo) }
    }

    init {
        host.engine = this
    }

    /** Whether the device runs Android 14 (API 34) or later, whose colours some views adapt to. */
    fun isSdkAtLeast34(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /** Cached images are kept per density, so a key ends with it. */
    val cacheKeySuffix: String
        get() = density.toString()
}
