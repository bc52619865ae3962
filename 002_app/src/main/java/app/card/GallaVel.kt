package app.card

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.oplus.ule.lite.components.UleChronometer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The host view of one lite card: it holds the card's views, knows where the card is shown
 * ([cardInfo]) and the state the views animate by (screen lock, always-on display), and hands that
 * state to the listeners its views register.
 */
open class GallaVel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The surfaces a card can be shown on. */
    enum class CardEntrance {
        StatusBar,
        Notification,
        LockScreen,
        SecondaryLockScreen,
        SecondaryNotification,
        HEADSET
    }

    /** The kind of device a card is shown on, which picks its template. */
    enum class DeviceType {
        DEVICE_TYPE_PHONE,
        DEVICE_TYPE_PAD,
        DEVICE_TYPE_CAR
    }

    /** What the host tells the engine about the card it shows. */
    class CardInfo2 @JvmOverloads constructor(
        @JvmField var cardEntrance: CardEntrance = CardEntrance.Notification,
        @JvmField var serviceName: String? = null,
        @JvmField var cardName: String? = null,
        @JvmField var category: String? = null,
        @JvmField var cardType: String? = null,
        @JvmField var templateType: String? = null
    ) {
        @JvmField
        var deviceType: DeviceType = DeviceType.DEVICE_TYPE_PHONE

        /** The size the card is shown in, e.g. "notification_lg". */
        @JvmField
        var cardMode: String? = null

        /** The entrance itself answers clicks on the card, so the card's own click stays off. */
        @JvmField
        var isEntranceTriggerCardClick: Boolean = false

        /** Flags and sizes the host adds for one entrance; read through ExtraInfoKt. */
        @JvmField
        var extraInfo: MutableMap<String, Any?>? = null

        override fun toString(): String =
            "CardInfo2(entrance=$cardEntrance, service=$serviceName, card=$cardName, category=$category, type=$cardType, template=$templateType)"
    }

    /** Told when the always-on display turns on or off; null when it is not known. */
    interface AlwaysOnListener {
        fun onAlwaysOnStateChanged(isAlwaysOn: Boolean?)
    }

    var instanceId: Long = 0L

    var cardInfo: CardInfo2 = CardInfo2()

    /** Animations may run: the screen is on and unlocked and the card is shown. */
    var canStartAnimation: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            screenStateListeners.forEach { it.onLockStateChanged(!value) }
            canStartListeners.forEach { it.onCanStartChanged(value) }
        }

    /** Animations that prepare a later one (first frames, preloading) may run. */
    var canStartPreAnimation: Boolean = true

    var isAlwaysOnDisplay: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            engine?.listener?.setAlwaysOnDisplayMode(value)
            aodListeners.forEach { it.onAlwaysOnStateChanged(value) }
        }

    /** Set by the host: a lottie that does not play rests on its last frame instead of its first. */
    var showLastFrame: Boolean = false

    fun isShowLastFrame(): Boolean = showLastFrame

    /** Where the host shows a status-bar capsule's bubble, when it has one. */
    var bubbleImage: ImageView? = null

    /** The card's main picture, when its template has one. */
    var imageView: ImageView? = null

    /** The picture of the card that a template's layout switch fades from. */
    val effectControl = EffectControl()

    var statusChangeListener: StatusListener? = null

    /** The engine of the card shown here. */
    var engine: CardEngine? = null

    /** The engine's client of the card (the seedling that shows it), which asks the host for images. */
    var client: app.gallavel.LiteEngine? = null

    /** Runs the animations of the card's current page. */
    var pageAnimHelper: app.animation.CardAnimHelper? = null

    /** The last page load's result code, as [handleLoadResult] was told it. */
    var lastLoadResult: String? = null
        private set

    /** Animators that run on the card now; the host waits for them before it settles. */
    val runningAnimators: MutableList<Animator> = CopyOnWriteArrayList()

    /** Running chronometers, count-down and alarm times of the card's texts, which tick while it shows. */
    val chronometers: MutableSet<UleChronometer> = CopyOnWriteArraySet()
    val countDownKeys: MutableSet<String> = CopyOnWriteArraySet()
    val alarmKeys: MutableSet<String> = CopyOnWriteArraySet()

    /** Told when [canStartAnimation] changes. */
    val canStartListeners: MutableList<app.display.CardState.CardStateObserver> = CopyOnWriteArrayList()

    private val aodListeners = CopyOnWriteArrayList<AlwaysOnListener>()
    private val screenStateListeners = CopyOnWriteArrayList<ScreenStateListener>()
    private val windowVisibilityListeners = CopyOnWriteArrayList<WindowVisibilityListener>()
    private var animationCount = 0

    fun addAodListener(listener: AlwaysOnListener) {
        if (!aodListeners.contains(listener)) aodListeners.add(listener)
    }

    fun addScreenStateListener(listener: ScreenStateListener) {
        if (!screenStateListeners.contains(listener)) screenStateListeners.add(listener)
    }

    /** Told the host window's visibility (View.VISIBLE, INVISIBLE or GONE) each time it changes. */
    fun addWindowVisibilityListener(listener: WindowVisibilityListener) {
        if (!windowVisibilityListeners.contains(listener)) windowVisibilityListeners.add(listener)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        windowVisibilityListeners.forEach { it.onWindowVisibilityChanged(visibility) }
    }

    /** Drops every listener the card's views registered; done before its views are built anew. */
    fun clearListeners() {
        aodListeners.clear()
        screenStateListeners.clear()
        windowVisibilityListeners.clear()
    }

    fun addChronometer(chronometer: UleChronometer) {
        chronometers.add(chronometer)
    }

    fun unregisterChronometer(chronometer: UleChronometer?) {
        chronometers.remove(chronometer)
    }

    fun addCountDownKey(key: String) {
        countDownKeys.add(key)
    }

    fun removeCountDownKey(key: String?) {
        countDownKeys.remove(key)
    }

    fun addAlarmKey(key: String) {
        alarmKeys.add(key)
    }

    fun removeAlarmKey(key: String?) {
        alarmKeys.remove(key)
    }

    /** Screen locked: animations stop; unlocked: they may run again. */
    fun setScreenLocked(locked: Boolean) {
        canStartAnimation = !locked
    }

    fun isAnimationEnabled(): Boolean = canStartAnimation && !isAlwaysOnDisplay

    fun notifyAnimationStart() {
        animationCount++
    }

    fun notifyAnimationsFinished() {
        if (animationCount > 0) animationCount--
    }

    /** Removes the card's own background, so the host's shows through. */
    fun hideBackground() {
        background = null
    }

    /**
     * Shows the card's template view ([CardEngine.listener]) in this host and binds it to the
     * engine; a page change builds it anew. Without one, the template factory makes the view that
     * the card's device, entrance, mode and category call for.
     */
    fun createView(pageChanged: Boolean, animate: Boolean) {
        val cardEngine = engine ?: return
        val view = cardEngine.listener ?: createTemplateView(cardEngine) ?: return
        if (view is android.view.View && (pageChanged || view.parent == null)) {
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            removeAllViews()
            addView(view)
        }
        view.attachEngine(cardEngine)
    }

    private fun createTemplateView(cardEngine: CardEngine): EngineCallback? {
        val view = app.widget.card.TemplateFactory.createView(context, cardInfo, instanceId, width, cardEngine)
        return (view as? EngineCallback)?.also { cardEngine.listener = it }
    }

    /** A page load ended: the host's status listener gets the result code as a "load" event. */
    fun handleLoadResult(result: CardFrontend.UpdateResult, error: Any?, extras: java.util.HashMap<*, *>, traceContext: String?) {
        lastLoadResult = result.resultCode?.name
        val data = android.os.Bundle()
        data.putString("result", lastLoadResult)
        data.putString("traceContext", traceContext)
        statusChangeListener?.onStatusChanged("load", data)
    }

    /** A tap on a part of the card that the card hands to its host by code: an "extensionClick" event. */
    fun onExtensionClick(code: Int) {
        val data = android.os.Bundle()
        data.putInt("code", code)
        statusChangeListener?.onStatusChanged("extensionClick", data)
    }

    /** The host had no image for a source: its cached bytes, if any, are dropped. */
    fun updateImageData(src: String) {
        engine?.cardFrontend?.deleteImageCache(src)
    }

    fun updateNotificationPage(animHelper: app.animation.CardAnimHelper) {
        pageAnimHelper = animHelper
    }

    fun setClickEnabled(enabled: Boolean) {
        isClickable = enabled
        isEnabled = enabled
    }

    companion object {
        /**
         * Effects that need the vendor's rendering and animation support. The support is not on a
         * plain device, so they stay off and the views take their plain paths.
         */
        @JvmField
        val isAGradeAnimation: Boolean = false

        @JvmField
        val SUPPORT_EFFECT: Boolean = false

        @JvmField
        val effectEnabled: Boolean = false

        @JvmField
        val textEffectEnabled: Boolean = false

        @JvmField
        val rotateEffectEnabled: Boolean = false

        @JvmField
        val supportRotate: Boolean = false

        @JvmField
        val isRotate3DEnabled: Boolean = false

        @JvmField
        val enable3DEffect: Boolean = false

        @JvmField
        val renderEffectEnabled: Boolean = false

        @JvmField
        val isNativeDrawSupported: Boolean = false

        @JvmField
        val colorFlowEnabled: Boolean = false

        @JvmField
        val sweepLightEnabled: Boolean = false

        /** Blur behind the card. */
        @JvmField
        val R: Boolean = false
    }
}
