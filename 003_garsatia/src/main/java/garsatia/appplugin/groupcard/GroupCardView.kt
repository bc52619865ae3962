/*
 * Carousel view with an indicator that passes carousel events (through CardViewCallbacks) on to
 * two optional listeners: stackListener receives stack, swipe and touch events, and expandListener
 * receives pull, stretch and expand events. Calls that arrive before a listener is set, or after
 * releaseResources clears it, are dropped by the safe calls. Each measure pass refreshes the
 * indicator size and margin, and onShow/onHide switch visibility according to launcher status.
 * While GuideDialogHelper.canShowGuide holds, touch interception is taken over so that a vertical
 * move or a tap opens the guide dialog.
 */
package garsatia.appplugin.groupcard

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.carousel.snap.AnimateType
import app.carousel.snap.CardViewCallbacks
import app.groupcard.broadcast.GuideDialogHelper
import app.groupcard.broadcast.TracePrintUtil
import app.groupcard.layout.LayoutHelper
import app.groupcard.sceneview.CardEventListener
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import groupcard.indicator.IndicatorCarouselView
import statistics.CardExposure.TriggerType2

@SuppressLint("ViewConstructor")
internal class GroupCardView(context: Context) :
  IndicatorCarouselView(context), CardViewCallbacks {
  private val sharedPrefsLazy = lazy {
    this.context.getSharedPreferences("GroupCardSharedPreferences", Context.MODE_PRIVATE)
  }
  private val sp: SharedPreferences by sharedPrefsLazy
  private val viewConfig: ViewConfiguration
  /**
   * Scaled from ViewConfiguration in init; half of it is the move distance that
   * onInterceptTouchEvent uses to classify a gesture.
   */
  private val touchSlop: Int
  private var touchDownX = 0f
  private var touchDownY = 0f
  /**
   * Per-gesture flags: touchMoved is set once the first move past the threshold is classified, and
   * guideTriggered is the value onInterceptTouchEvent returns; both are reset on ACTION_DOWN.
   */
  private var touchMoved = false
  private var guideTriggered = false
  private var stackListener: CardEventListener? = null
  /**
   * The last applied (first, second) pair from getIndicatorSizeAndMargin, kept so
   * setIndicatorParams runs only when the pair changes.
   */
  private var indicatorCount = 0
  private var indicatorOffset = 0
  /**
   * Values recorded by openStackEditByPullDown when a quick expand starts.
   */
  private var previousOffset = 0f
  private var previousExpanded = false
  private var expanded = false
  private var expandVelocity = 0f
  private var pullOffset = 0f
  private var expandedIndex = -1
  private var expandListener: CardSizeCallback? = null

  init {
    viewConfig = ViewConfiguration.get(context)
    touchSlop = viewConfig!!.scaledTouchSlop
    // Registers this view as the carousel's listener; without this call none of the overridden
    // callbacks below would be invoked.
    setCarouselListener(this)
  }

  private fun clearStackListener() {
    stackListener = null
  }

  private fun clearExpandListener() {
    expandListener = null
  }

  /**
   * Runs after every measure pass. With inner-indicator support, the margin end is the sum of the
   * pair, e.g. (8, 12) gives 20.
   */
  private fun updateIndicatorParams() {
    val helper = LayoutHelper
    val sizeMargin = helper.getIndicatorSizeAndMargin()
    if (sizeMargin.first != indicatorCount ||
      sizeMargin.second != indicatorOffset
    ) {
      indicatorCount = sizeMargin.first
      indicatorOffset = sizeMargin.second
      setIndicatorParams(sizeMargin)
      if (helper.isLauncherSupportInnerIndicator(context)) {
        setGroupCardMarginEnd(indicatorCount + indicatorOffset)
      }
    }

    // Without inner-indicator support, a layout_cellcount_x setting of 5 (the default is 4) means
    // there is no room, so the indicator is hidden; it is also hidden when
    // launcherCanShowIndicator is false. The indicator is never re-shown here.
    if (!helper.isLauncherSupportInnerIndicator(context)) {
        var layoutCellXNum = Settings.System.getInt(context.contentResolver, "layout_cellcount_x", 4)
        hasSpaceForIndicator = layoutCellXNum != 5
        if(!hasSpaceForIndicator || !launcherCanShowIndicator) {
            setIndicatorVisibility(false)
        }
        GCPLog.info(TAG, "updateIndicatorStatus hasSpaceForIndicator=$hasSpaceForIndicator, layoutCellX=$layoutCellXNum")
    }
  }

  fun bindSceneViews(itemList: List<CardStackItem>, sceneKey: String, enableAnimate: Boolean) {
    GCPLog.debug(TAG, "bindSceneViews list=$itemList, sceneId = $sceneKey")
    // An empty list does not update the carousel; the listener only receives onStackCleared with
    // an empty key.
    if (itemList.isEmpty()) {
      stackListener?.let { it.onStackCleared("") }
    } else {
      updateCarouselViews(itemList, sceneKey, enableAnimate)
    }
  }

  override fun onPullProgress(progress: Float, pressure: Float) {
    expandListener?.onSizeChanged(progress, pressure)
  }

  val isLauncherToggleBar: Boolean
    get() = currentLauncherStatus == "ToggleBar"

  override fun onStretch(radius: Float) {
    expandListener?.onRadiusChanged(radius)
  }

  fun onHide() {
    GCPLog.info(TAG, " onHide")
    TracePrintUtil.traceBegin("GroupCardView.onHide", false)
    val helper = LayoutHelper
    // The view and indicator are hidden only when the launcher lacks inner-indicator support;
    // otherwise onHide only logs.
    val needHide = !helper.isLauncherSupportInnerIndicator(context)
    GCPLog.info(
      TAG,
      "needHide:" + needHide + ", currentLauncherStatus:" + currentLauncherStatus
    )
    if (needHide) {
      isVisible = false
      setIndicatorVisibility(false)
    }
    TracePrintUtil.traceEnd()
  }

  override fun onEnableChange(enabled: Boolean) {
    stackListener?.onEnableChange(enabled)
  }

  fun isItemDismissed(key: String?): Boolean {
    return stackListener?.isItemDismissed(key) ?: false
  }

  override fun onItemRemoved(carouselItem: CardStackItem) {
    carouselItem.serviceId?.let { stackListener?.onItemRemoved(it) }
  }

  fun onShow() {
    GCPLog.info(TAG, " onShow")
    val helper = LayoutHelper
    // The view itself is always made visible. The indicator stays unchanged only with
    // inner-indicator support and one of these: AllApps status, last status JoinLayout, or
    // ToggleBar with top state "effect".
    val noNeedShow = helper.isLauncherSupportInnerIndicator(context) &&
      (
        currentLauncherStatus == "AllApps" ||
          lastLauncherStatus == "JoinLayout" ||
          (currentLauncherStatus == "ToggleBar" && currentTopState == "effect")
        )

    isVisible = true
    if (noNeedShow) {
      GCPLog.info(TAG, "noNeedShow currentLauncherStatus:$currentLauncherStatus")
    } else {
      setIndicatorVisibility(true)
    }
  }

  override fun dispatchKeyEvent(keyEvent: KeyEvent?): Boolean {
    if (keyEvent != null) {
      val keyCode = keyEvent.keyCode
      // Key codes 4, 24 and 25 return false without reaching super; every other code, and a null
      // event, goes to super.
      val result = if (keyCode != 4 && keyCode != 24 && keyCode != 25) {
        super.dispatchKeyEvent(keyEvent)
      } else {
        GCPLog.info(TAG, "dispatchKeyEvent event $keyEvent should be ignore")
        false
      }
      GCPLog.info(TAG, "dispatchKeyEvent event " + keyEvent.keyCode + ", result: " + result)
      return result
    }
    return super.dispatchKeyEvent(null)
  }

  override fun onCarouselSwitchEnd(carouselItem: CardStackItem, switchType: AnimateType) {
    GCPLog.info(TAG, "onSwitchEnd:$carouselItem, switchType=$switchType")
    carouselItem.serviceId?.let {
      stackListener?.onCarouselSwitchEnd(
        it,
        mapSwitchType(switchType)
      )
    }
  }

  /**
   * NONE is treated as a user swipe; INIT and both ADD types as an explicit show; any other type
   * as a focus grab.
   */
  private fun mapSwitchType(type: AnimateType): TriggerType2 {
    return when (type) {
      AnimateType.NONE -> TriggerType2.SWIPE_CARD
      AnimateType.INIT, AnimateType.ADD_BELOW, AnimateType.ADD_ABOVE -> TriggerType2.EXPLICIT_SHOW
      else -> TriggerType2.FOCUS_GRAB
    }
  }

  fun setStackListener(listener: CardEventListener) {
    this.stackListener = listener
  }

  override fun onExpandQuickly(index: Int, velocity: Float) {
    GCPLog.info(TAG, " onExpandStackQuickly, velocity:$velocity")
    openStackEditByPullDown(index, velocity)
  }

  /**
   * Records the state at expand time, then notifies expandListener with EXPAND_FLAG_1, the index
   * and the velocity.
   */
  private fun openStackEditByPullDown(index: Int, velocity: Float) {
    previousExpanded = expanded
    previousOffset = pullOffset
    expandedIndex = index
    expandVelocity = velocity
    expandListener?.onChildUpdated(EXPAND_FLAG_1, index, velocity)
    GCPLog.info(TAG, " openStackEditViewByPullingDown")
  }

  fun setExpandListener(listener: CardSizeCallback) {
    this.expandListener = listener
  }

  // A move counts as vertical when its vertical part is at least as large as its horizontal part
  private fun isVerticalSwipe(deltaX: Float, deltaY: Float): Boolean {
    return kotlin.math.abs(deltaY) >= kotlin.math.abs(deltaX)
  }
  /**
   * Drops null viewIds, so this list can be shorter than sceneUniqueIds, which keeps nulls; both
   * are empty when getDisplayList returns null.
   */
  val sceneList: List<String>
    get() {
      val list = getDisplayList()
      return if (list != null) {
        list.mapNotNull { it.viewId }
      } else emptyList()
    }
  val sceneUniqueIds: List<Long?>
    get() {
      val list = getDisplayList()
      return if (list != null) {
        list.map { it.uniqueId }
      } else emptyList()
    }

  override fun onSwipeEnabled(enabled: Boolean) {
    stackListener?.onSwipeEnabled(enabled)
  }

  /**
   * Clears the stack cache, both listeners and the handler's pending callbacks, so later carousel
   * events are not forwarded anywhere.
   */
  fun releaseResources() {
    getCarouselView()?.stackCacheManager?.clear()
    clearStackListener()
    clearListeners()
    uiHandler.removeCallbacksAndMessages(null)
    clearExpandListener()
  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    if (ev != null) {
      // stackListener sees every non-null event before the guide logic, whatever the intercept
      // result.
      stackListener?.onInterceptTouch(ev)
    }
    if (GuideDialogHelper.canShowGuide(context)) {
      val actionMasked = ev?.action?.and(MotionEvent.ACTION_MASK)
      if (actionMasked == MotionEvent.ACTION_DOWN) {
        touchDownX = ev!!.x
        touchDownY = ev.y
        touchMoved = false
        guideTriggered = false
      } else if (actionMasked == MotionEvent.ACTION_MOVE) {
        if (!touchMoved) {
          val deltaX = ev!!.x - touchDownX
          val deltaY = ev.y - touchDownY
          val dist = kotlin.math.sqrt(deltaX * deltaX + deltaY * deltaY).toFloat()
          GCPLog.info(TAG, "move distance: " + dist + ", touchSlop: " + touchSlop + "" +
            deltaX + "" + deltaY)
          // Example: touchSlop 16 gives a threshold of 8; a move of (3, 9) has distance about
          // 9.49, and since |9| >= |3| it is vertical, so the guide opens.
          if (dist > touchSlop / 2) {
            touchMoved = true
            if (isVerticalSwipe(deltaX, deltaY)) {
              guideTriggered = true
              GCPLog.info(TAG, "[startGuideDialog]move triggered")
              GuideDialogHelper.showGuideDialog(context)
            } else {
              guideTriggered = false
            }
          }
        }
      } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
        // A gesture that never passed the threshold counts as a tap and opens the guide when it
        // ends.
        if (!touchMoved && GuideDialogHelper.canShowGuide(context)) {
          GCPLog.info(TAG, "[startGuideDialog]ACTION_UP or ACTION_CANCEL triggered event action=${ev!!.action}")
          guideTriggered = true
          GuideDialogHelper.showGuideDialog(context)
        }
        touchMoved = false
      }
      // Returning true intercepts the children's events. guideTriggered stays set after UP/CANCEL
      // until the next DOWN.
      return guideTriggered
    }
    return super.onInterceptTouchEvent(ev)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Indicator parameters are refreshed only after super has measured.
    updateIndicatorParams()
  }

  override fun toString(): String {
    return super.toString() + "alpha:" + alpha
  }

  companion object {
    private const val TAG = "GroupCardView"
    /**
     * Sent as the first argument of onChildUpdated for a pull-down expand.
     */
    private const val EXPAND_FLAG_1 = "1.PULL_DOWN"
  }
}
