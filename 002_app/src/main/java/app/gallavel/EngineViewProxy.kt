package app.gallavel

import garsatia.app.bean.SIZE
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import app.card.CardEngine
import app.card.CardFrontend
import app.card.GallaVel
import app.card.ImageLoadCallback
import app.card.StatusListener
import app.resource.AssetStore
import callback.RemoteViewEngineParseCallback
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.remoteviewsengine.RemoteViewEntry
import com.oplus.seedling.remoteviewsengine.RemoteViewsEngine
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import com.oplus.utrace.sdk.UTraceContext
import garsatia.app.bean.Entrance
import seedling.EngineType
import java.util.concurrent.atomic.AtomicLong

/**
 * One view of a seedling card in one size, drawn by the card's engine: for the lite engine a
 * [GallaVel] host whose [CardEngine] reads the card's upk, binds its data and reports its load and
 * clicks through the [LiteEngine] client; for the standard engine the [StandardEngine] client.
 */
class EngineViewProxy(val engineType: EngineType, private val context: Context, private val cardId: String) {

    /** Where and how a view of the card is shown: its engine, size, entrance and the host's intent. */
    data class ViewCardInfo(
        val engineType: EngineType,
        val cardSize: Int,
        val entrance: Entrance,
        val intent: SeedlingIntent,
        val sdkVersionCode: Int,
        val index: Int,
        val cardUK: String,
    )

    val hostView: GallaVel = GallaVel(context).also { it.instanceId = instanceIds.incrementAndGet() }

    /** The view's tag, which the host's views carry too. */
    val tag: Any?
        get() = hostView.tag

    var standard: StandardEngine? = null
        private set

    /** The host's display configuration of the view (its colours and sizes for the card's page). */
    var dynamicConfiguration: Bundle? = null
        private set

    /** A remote-views card's interceptor of its clicks' intents. */
    var clickInterceptor: ((List<Intent>, View?) -> Boolean)? = null

    private var remoteEntry: RemoteViewEntry? = null
    private var liteEngine: LiteEngine? = null
    private var cardEngine: CardEngine? = null
    private var liteCallback: ImageLoadCallback? = null
    private var viewStatusListener: IViewStatusListener? = null

    fun getView(): View = hostView

    fun setViewTag(viewTag: String) {
        hostView.tag = viewTag
    }

    fun getViewTag(): Any? = hostView.tag

    fun getEngineInfo(): String = engineType.name

    fun getCurrentPageId(): String? = cardEngine?.cardFrontend?.currentPageId

    /** The engine's client of this view, a [LiteEngine] or a [StandardEngine]. */
    fun setClient(client: Any) {
        when (client) {
            is LiteEngine -> {
                liteEngine = client
                hostView.client = client
                hostView.statusChangeListener = StatusListener { eventId, data ->
                    client.onStatusChanged(eventId, data, hostView)
                    viewStatusListener?.onStatusChanged(eventId, data)
                }
            }
            is StandardEngine -> standard = client
        }
    }

    /** Tells the engine where the card is shown and in which of its sizes. */
    fun bindHost(hostType: Int, info: ViewCardInfo) {
        hostView.cardInfo = GallaVel.CardInfo2(
            when (hostType) {
                8 -> GallaVel.CardEntrance.StatusBar
                128 -> GallaVel.CardEntrance.HEADSET
                256 -> GallaVel.CardEntrance.SecondaryLockScreen
                512 -> GallaVel.CardEntrance.SecondaryNotification
                else -> GallaVel.CardEntrance.Notification
            },
            info.intent.serviceId
        ).also { it.cardMode = liteViewTags[info.cardSize] }
    }

    fun updateCardInfo(info: ViewCardInfo) {
        hostView.cardInfo.isEntranceTriggerCardClick = info.intent.isEntranceTriggerCardClick
        hostView.cardInfo.extraInfo = info.intent.extraDataToEngine?.toMutableMap()
    }

    fun load(upkPath: String, traceContext: UTraceContext?) = loadWithData(upkPath, null, traceContext)

    /** A card whose service is abnormal: its page is loaded and shown in its abnormal state. */
    fun loadWithAbnormalStatus(upkPath: String, traceContext: UTraceContext?) {
        loadWithData(upkPath, null, traceContext)
        showAbnormalUi(traceContext)
    }

    /** Loads the card's page from its upk's files, with the first data when there is any. */
    fun loadWithData(upkPath: String, data: String?, traceContext: UTraceContext?) {
        if (engineType == EngineType.STANDARD) {
            standard?.load(hostView, upkPath, data)
            return
        }
        val client = liteEngine?.callback
        try {
            val engine = CardEngine(context, hostView, cardId, AssetStore(upkPath))
            val width = context.resources.displayMetrics.widthPixels
            engine.listener = LiteWidgetTemplateView(context, width, width, hostView.instanceId, null)
            cardEngine = engine
            val result = engine.cardFrontend.loadCardPage(data ?: "", traceContext?.toString() ?: "", HashMap())
            if (result.resultCode != CardFrontend.ResultCode2.OK && result.resultCode != CardFrontend.ResultCode2.PENDING) {
                client?.onLoadPageFailed(result.resultCode?.name, result.resultCode?.ordinal ?: -1, null)
            }
        } catch (e: Exception) {
            SDPLog.e(TAG, "$cardId,load error:${e.message}")
            client?.onLoadPageFailed(e.message, -1, null)
        }
    }

    /** New data for the shown page; a parse callback, if one is set, gets the data parsed too. */
    fun updateData(data: String, traceContext: UTraceContext?) {
        standard?.updateData(data)
        val frontend = cardEngine?.cardFrontend ?: return
        if (liteCallback != null) {
            // The page is still drawn; the parse below reports the update, once.
            frontend.updatePageData(data, null)
            parseLiteData(data)
            return
        }
        frontend.updatePageData(data) { result ->
            val viewTag = hostView.tag?.toString() ?: cardId
            liteEngine?.updateCallback?.invoke(viewTag, result.resultCode == CardFrontend.ResultCode2.OK)
        }
    }

    fun setLiteCallback(callback: ImageLoadCallback) {
        liteCallback = callback
    }

    /** Binds the data to the page and hands what it parsed (texts, icon, node tree) to the parse callback. */
    fun parseLiteData(data: String) {
        val frontend = cardEngine?.cardFrontend ?: return
        val callback = liteCallback ?: return
        val result = frontend.parseAndUpdatePage(callback, data)
        val viewTag = hostView.tag?.toString() ?: cardId
        liteEngine?.updateCallback?.invoke(viewTag, result.resultCode == CardFrontend.ResultCode2.OK)
    }

    /** Binds a remote-views card's entry (its service, size, click intents, layout and first data) to the view. */
    fun bindRemoteInfo(info: RemoteViewEntry) {
        remoteEntry = info
    }

    /** Parses a remote-views card's data in the remote-views engine, which answers the callback. */
    fun parseRemoteData(data: String, callback: RemoteViewEngineParseCallback) {
        RemoteViewsEngine.parseData(remoteEntry, data, callback)
    }

    /** A click that the host hands on: the page's view runs its action, if it has one. */
    fun performClick(params: Map<String, Any>?): Boolean {
        val view = cardEngine?.listener as? View ?: return false
        return view.isEnabled && view.performClick()
    }

    fun setOnClickListener(listener: (View?) -> Unit) {
        hostView.setOnClickListener { listener(it) }
    }

    fun onShow() {
        hostView.canStartAnimation = true
    }

    fun onHide() {
        hostView.canStartAnimation = false
    }

    fun onTrimMemory(level: Int) {
        SDPLog.d(TAG, "$cardId,onTrimMemory level:$level")
    }

    fun dispatchConfigurationChanged(newConfig: Configuration) {
        cardEngine?.isNightMode = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        hostView.dispatchConfigurationChanged(newConfig)
    }

    /** The service of the card is abnormal: its content is hidden and it takes no clicks. */
    fun showAbnormalUi(traceContext: UTraceContext?) {
        (cardEngine?.listener as? View)?.visibility = View.INVISIBLE
        hostView.setClickEnabled(false)
    }

    /** Builds the page's views anew, as the host asks after it reloaded its window. */
    fun resetView() {
        hostView.createView(true, false)
    }

    fun destroy(traceContext: UTraceContext?) {
        cardEngine?.cardFrontend?.release()
        cardEngine = null
        hostView.clearListeners()
        hostView.removeAllViews()
    }

    fun setMaxWidth(maxWidth: Int) {
        cardEngine?.listener?.setMaxWidth(maxWidth)
    }

    fun setMaxHeight(maxHeight: Int) {
        cardEngine?.listener?.setMaxHeight(maxHeight)
    }

    fun setCardVisibility(color: Int, isColorReversed: Boolean) {
        cardEngine?.listener?.setWidgetColor(color, isColorReversed)
    }

    fun setTouchEnabled(canStartAnimation: Boolean) {
        hostView.canStartAnimation = canStartAnimation
        cardEngine?.listener?.notifyCanStartAnimation(canStartAnimation)
    }

    fun setAodStatus(aodOn: Boolean) {
        hostView.isAlwaysOnDisplay = aodOn
    }

    fun setScreenLocked(locked: Boolean) {
        hostView.setScreenLocked(locked)
        cardEngine?.listener?.setScreenLocked(locked)
    }

    fun updateDisplayMode(isDarkMode: Boolean, isNeedAnimation: Boolean, duration: Int) {
        cardEngine?.listener?.setSecondaryScreenCapsuleDarkMode(isDarkMode, isNeedAnimation, duration)
    }

    fun setDynamicConfiguration(configurations: Bundle) {
        dynamicConfiguration = configurations
    }

    fun setStatusListener(listener: IViewStatusListener?) {
        viewStatusListener = listener
    }

    fun getViewProperty(view: View, key: String): Any? = cardEngine?.listener?.getLockScreenCapsuleProperty(key)

    /** The view as it is drawn now; null before it was laid out. */
    fun getScreenshot(): Bitmap? {
        if (hostView.width <= 0 || hostView.height <= 0) return null
        return Bitmap.createBitmap(hostView.width, hostView.height, Bitmap.Config.ARGB_8888).also { hostView.draw(Canvas(it)) }
    }

    fun setRefreshable(refreshable: Boolean) {
        standard?.isRefreshable = refreshable
    }

    companion object {
        private const val TAG = "EngineViewProxy"
        private val instanceIds = AtomicLong()

        /**
         * The card sizes (`garsatia.app.bean.SIZE`) that each engine draws, with the view they are drawn
         * in. The lite engine's are its templates' card modes.
         */
        @JvmField
        val liteViewTags: Map<Int, String> = mapOf(SIZE.NOTIFICATION_SM to "notification_sm", SIZE.NOTIFICATION_MD to "notification_md", SIZE.NOTIFICATION_LG to "notification_lg", SIZE.WIDGET_ONE_PLUS_ONE to "widget_1*1")

        @JvmField
        val standardViewTags: Map<Int, String> = mapOf(SIZE.TWO_PLUS_TWO to "standard_2*2", SIZE.TWO_PLUS_FOUR to "standard_4*2")

        @JvmField
        val rvViewTags: Map<Int, String> = mapOf(SIZE.TWO_PLUS_TWO to "remote_views_2*2", SIZE.TWO_PLUS_FOUR to "remote_views_4*2")

        @JvmField
        val sizeNamesByType: Map<Int, String> = liteViewTags + standardViewTags

        @JvmStatic
        fun getLiteCardSizeMap(): Map<Int, String> = liteViewTags

        @JvmStatic
        fun getStandardCardSizeMap(): Map<Int, String> = standardViewTags

        @JvmStatic
        fun getCardSizeMap(): Map<Int, String> = sizeNamesByType
    }
}
