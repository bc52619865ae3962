/*
 * Renders a swipeable music card: the card engine pushes component trees into updateData, which
 * turns each selected div into a MusicState page for a ViewPager2 adapter and a dot indicator.
 * attachEngine must run first, because it stores the engine, decides whether every page is shown
 * and swipeable, builds the lock screen capsule and applies the stroke. While
 * blockViewUpdate(true) is in effect, incoming data is cloned into pendingData and replayed when
 * the block is lifted. A portrait/landscape switch seen by onConfigurationChanged sends the pager
 * back to page 0 on the next can-start change, and on fold devices a settings observer lives only
 * while the view is attached.
 */
package app.music

import app.animation.CardAnimHelper as AnimationController
import app.card.ColorRes
import app.card.CardEngine
import app.card.DimenRes
import app.card.DrawableRes
import app.card.EngineCallback
import app.card.IdRes
import app.card.LayoutRes
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CardState
import com.garberex.appcompat.theme.COUIThemeOverlay
import app.display.isEntranceDrawRadiusAndStroke
import app.display.isNeedDisplayStroke
import app.ui.base.adjustFontSize
import app.ui.base.dpToPx
import app.ui.base.isFoldDevice
import app.ui.base.pxToDp
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.oplus.os.OplusBuild
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.IndexComponent
import com.oplus.ule.lite.components.SliderComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.music.ViewPager2Container
import util.ContextUtil
import callback.CapsuleCallbackSet
import util.DpConverter
import lockscreen.capsule.view.LockScreenCapsuleModel
import lockscreen.capsule.view.LockScreenCapsuleView
import org.json.JSONObject
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.util.AttributeSet
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class MusicCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), EngineCallback {
    /**
     * Null until attachEngine; logTag, roundCornerType, applyCardStroke and getCOUIThemeContext
     * fall back to defaults or return early while it is null.
     */
    private var engine: CardEngine? = null
    /**
     * Assigned only when attachEngine receives a non-null engine, so every capsule accessor first
     * checks isInitialized through entranceNotificationAndCapsuleIsInitialized.
     */
    private lateinit var lockscreenCapsuleView: LockScreenCapsuleView
    private lateinit var commonRefreshAnimation: AnimationController
    private val indicatorBottomMargin: Int
    private val indicatorElevation: Float
    private val indicatorContainer: RelativeLayout
    internal val viewPager: ViewPager2?
    private val musicContainer: ViewPager2Container
    internal val pageIndicator: COUIPageIndicator
    private val cardBackground: ImageView?
    private val pagerAdapter: MusicViewAdapter
    private val foldingModeObserver: FoldModeObserver
    private var orientation: Int

    @Volatile private var viewUpdateBlocked = false
    /**
     * Holds a clone of the latest data that arrived while blocked; a newer blocked update replaces
     * it, so only the last one is replayed.
     */
    private var pendingData: SparseArray<BaseComponent>? = null
    /**
     * Cleared and rebuilt on every unblocked updateData, with one MusicState per collected div,
     * and then handed to the adapter.
     */
    private val pageItems = mutableListOf<MusicState>()
    internal var currentPosition = -1
    /**
     * Set from isSlidingAbilityEnabled in attachEngine; it decides both whether collectDivItems
     * takes every div and whether the pager accepts swipes.
     */
    private var showAllItems = false
    /**
     * Last stroke state applied, so applyCardStroke can skip rebuilding the drawable; it starts
     * false, meaning no stroke has been drawn yet.
     */
    private var strokeShown = false
    /**
     * Raised by onConfigurationChanged and consumed by cardStateCallback, so each rotation causes
     * at most one reset.
     */
    private var orientationChanged = false

    // 横竖屏切换后回到第一页
    private val cardStateCallback = object : CardState.CardStateObserver {
        override fun onCanStartChanged(canStart: Boolean) {
            if (orientationChanged) {
                // Jumps to page 0 without animation and pushes offset 0 to the indicator directly,
                // so the dots match the page; clearing the flag stops later can-start changes from
                // resetting again.
                viewPager?.setCurrentItem(0, false)
                pageIndicator.onPageScrolled(0, 0f, 0)
                orientationChanged = false
            }
        }
    }

    init {
        indicatorBottomMargin = pxToDp(14, context).toInt()
        indicatorElevation = pxToDp(10, context)
        // Inflating into this view must come before the findViewById lookups below, which would
        // otherwise find nothing.
        LayoutInflater.from(context).inflate(LayoutRes.layout_music, this)
        orientation = context.resources.configuration.orientation;
        indicatorContainer = findViewById<RelativeLayout>(IdRes.indicator_container)!!
        viewPager = findViewById(IdRes.view_pager)
        // Keeps up to three pages on each side of the current one alive.
        viewPager?.setOffscreenPageLimit(3)
        musicContainer = findViewById<ViewPager2Container>(IdRes.music_container)!!
        // The engine is still null here, so the indicator's theme darkness comes from the SDK
        // version or the configuration's night mode.
        pageIndicator = COUIPageIndicator(getCOUIThemeContext(context))
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, indicatorContainer.id)
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, indicatorContainer.id)
        layoutParams.bottomMargin = indicatorBottomMargin
        // The raised Z draws the indicator above siblings with a lower Z, such as the pager's
        // pages.
        pageIndicator.translationZ = indicatorElevation
        addView(pageIndicator, layoutParams)
        cardBackground = findViewById(IdRes.cardBackground)
        pagerAdapter = MusicViewAdapter(context)
        // Stable ids must be enabled before the next line attaches the adapter, because
        // RecyclerView.Adapter rejects this change once it has observers.
        pagerAdapter.setHasStableIds(true)
        viewPager?.adapter = pagerAdapter
        // ViewPager2's first child is its internal RecyclerView; overscroll glow is turned off on
        // it and the adapter receives a reference to it.
        val childCount = viewPager?.childCount!!
        if (childCount > 0) {
            val recyclerView: View? = viewPager?.getChildAt(0)
            if (recyclerView is RecyclerView) {
                recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                pagerAdapter.setRecyclerView(recyclerView)
            }
        }
        // Forwards every pager scroll event to the indicator so the dots follow swipes.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                pageIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                pageIndicator.onPageSelected(position)
            }
        })
        foldingModeObserver = FoldModeObserver(context, this)
    }

    /**
     * Builds a tag such as "TemplateMusic2-Notification-7"; before an engine is attached both
     * parts print as "null".
     */
    internal fun logTag(): String {
        val entranceName = engine?.host?.cardInfo?.cardEntrance?.name
        val instanceId = engine?.host?.instanceId
        return "TemplateMusic2-$entranceName-$instanceId"
    }

    /**
     * 收集各 IndexComponent 下的 div 子元素
     * @return 可滑动时收集全部 div，否则只取 index 对应的那个 div
     */
    private fun collectDivItems(data: SparseArray<BaseComponent>?): List<DivComponent> {
        // Null or empty input yields no pages, so updateData sets zero dots and hides the
        // indicator.
        if (data == null || data.size() <= 0) return emptyList()
        val divItems = mutableListOf<DivComponent>()

        // Walks the values in key order; only IndexComponent values contribute, and every other
        // component type is ignored.
        for (i in 0 until data.size()) {
            data.keyAt(i)
            val value = data.valueAt(i)
            if (value is IndexComponent) {
                var position = value.index
                val children = value.children

                // Sliding mode ignores index and takes every child tagged "div" that is a
                // DivComponent, in child order.
                if (showAllItems) {
                    for (childDiv in children) {
                        if ("div" == childDiv.tagName && childDiv is DivComponent) {
                            divItems.add(childDiv)
                        }
                    }
                } else {
                    if (children.isNullOrEmpty()) {
                        continue
                    }
                    // An out-of-range index falls back to the first child: index 3 with two
                    // children picks child 0.
                    if (position >= children.size) position = 0
                    val childDiv = children[position]
                    val nameTag = childDiv.tagName
                    // The chosen child is dropped, not replaced, when its tag is missing, is not
                    // "div", or it is not a DivComponent.
                    if (nameTag.isNullOrEmpty() || "div" != childDiv.tagName || !(childDiv is DivComponent)) {
                        continue
                    }
                    divItems.add(childDiv)
                }

            }
        }
        return divItems.toList()

    }

    private fun getCOUIThemeContext(context: Context?): Context? {
        // A context that already carries the COUI theme is returned unwrapped; otherwise the given
        // context, or the application context when it is null, gets wrapped.
        if (ContextUtil.isCOUIThemeContext(context)) {
            Logger2.debug(
                logTag(),
                supplier = { "getCOUIThemeContext context is COUITheme" }
            )
            return context
        }

        val fallbackContext: Context? = if (context == null) {
            ViewStyleUtils.getCurrentApplication()?.applicationContext
        } else {
            context
        }
        if (fallbackContext == null) {
            Logger2.warn(logTag(), "getCOUIThemeContext themeContext == null")
            return context
        }

        // The engine's night flag wins when an engine exists; without one, SDK version 34 or above
        // is treated as dark, and older versions read the night bits of uiMode.
        val isDarkMode = engine?.isNightMode
            ?: (if (OplusBuild.VERSION.SDK_VERSION >= 34) {
            true
        } else {
            context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        })

        Logger2.debug(logTag(), supplier = { "getCOUIThemeContext isDarkMode=$isDarkMode" })
        var wrappedContext: Context = fallbackContext
        if (!ContextUtil.isCOUIThemeContext(fallbackContext)) {
            val style = if (isDarkMode) {
                "Theme.COUI.Dark"
            } else {
                "Theme.COUI.Main"
            }
            // The style is resolved by name from a fixed package, choosing the dark or main
            // variant from isDarkMode.
            val styleRes =
                fallbackContext.resources.getIdentifier(style, "style", "com.oplus.seedling.pluginapp")
            wrappedContext = ContextThemeWrapper(fallbackContext, styleRes)
        }
        // Overlays are applied to whichever context is returned, whether it was wrapped or was
        // already themed.
        COUIThemeOverlay.getInstance().applyThemeOverlays(wrappedContext)
        return wrappedContext
    }

    /**
     * 把 div 的子元素按槽位填入 item
     * 槽位 3-1、3-2、3-4 的候选元素收集到对应列表中，由调用方挑选
     *
     * @param component 要解析的 div
     * @param item     音乐卡片单页的数据
     */

    private fun fillItem(
        component: DivComponent,
        item: MusicState,
        trailingList: MutableList<BaseComponent>,
        titleList: MutableList<BaseComponent>,
        subtitleList: MutableList<BaseComponent>
    ) {

        item.pageState = component.pageState
        // A value that fails to parse is logged and stored as null, so the page is still built
        // from its children.
        val itemDivValue =try {
            JSONObject(component.value)
        } catch (e: Exception) {
            Logger2.error(logTag(), "Music data itemDivValue exception:${e.message}")
            null
        }

        item.itemDivValue = itemDivValue
        // A div with no children leaves the item with only pageState and itemDivValue.
        val divChildList = component.children ?: return
        for (childComponent in divChildList) {
            val searchResultPosition = childComponent.sign
            // Each child is routed by its sign. Slots 3-1, 3-2 and 3-4 collect every candidate for
            // updateData to choose from; other slots overwrite, so a repeated sign keeps the last
            // child, and a safe cast leaves the slot null when the type does not match.
            when(searchResultPosition){
                "0-1:" -> item.slotA1 = childComponent
                "1-1:" -> item.slotB1 = childComponent as? TextComponent
                "2-1:" -> item.slotC1 = childComponent as? TextComponent
                "3-1:" -> titleList.add(childComponent)
                "3-2:" -> subtitleList.add(childComponent)
                "3-3:" -> item.slotD3 = childComponent as? SliderComponent
                "3-4:" -> trailingList.add(childComponent)
                "4-1:" -> item.slotE1 = childComponent as? ButtonComponent
                "4-2:" -> item.slotE2 = childComponent as? ButtonComponent
                "4-3:" -> item.slotE3 = childComponent as? ButtonComponent
                "4-4:" -> item.slotE4 = childComponent as? ButtonComponent
                "4-5:" -> item.slotE5 = childComponent as? ButtonComponent
                else -> {
                    // An unrecognised child tagged "trailing" is searched one level deeper for
                    // image slots 3-19 to 3-24; any other unrecognised child is dropped.
                    if ("trailing" == childComponent.tagName) {
                        for (thridComponent in childComponent.children) {
                            val thirdPosition = thridComponent.sign
                            if (thirdPosition != null) {
                                when(thirdPosition){
                                    "3-19:" -> item.slotD19 = thridComponent as? ImageComponent
                                    "3-20:" -> item.slotD20 = thridComponent as? ImageComponent
                                    "3-21:" -> item.slotD21 = thridComponent as? ImageComponent
                                    "3-22:" -> item.slotD22 = thridComponent as? ImageComponent
                                    "3-23:" -> item.slotD23 = thridComponent as? ImageComponent
                                    "3-24:" -> item.slotD24 = thridComponent as? ImageComponent
                                    else -> {}
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    // 设置卡片的圆角，和描边

    private fun roundCornerType(): Float {
        val cardEntrance = engine?.host?.cardInfo?.cardEntrance
        // Corner radius in dp: 26 for the status bar entrance and 20 for every other entrance or
        // when no engine is attached.
        return if (cardEntrance == GallaVel.CardEntrance.StatusBar) 26F else 20F
    }

    private fun applyCardStroke() {
        Logger2.debug(logTag(), supplier = { "applyCardStroke: ${ViewStyleUtils.isAGradeAnimationSupported()}" })
        val engineInstance = engine ?: return

        //此入口不绘制圆角和描边
        if (engineInstance.host.cardInfo.isEntranceDrawRadiusAndStroke()) {
            Logger2.debug(logTag(), supplier = { "render engineInstance don't draw the radius." })
            return
        }

        val needDisplayStroke =
            engineInstance.host.cardInfo.isNeedDisplayStroke()
        Logger2.debug(logTag(), supplier = { "applyCardStroke needDisplayStroke:$needDisplayStroke" })
        // Skips work when nothing changed; because strokeShown starts false, a first call that
        // needs no stroke does nothing and leaves the inflated background in place.
        if (strokeShown == needDisplayStroke) {
            Logger2.debug(logTag(), supplier = { "applyCardStroke same value and return." })
            return
        }
        if (needDisplayStroke) {
            setStrokeColor(context.getColor(ColorRes.card_stroke_color))
            strokeShown = true
        } else {
            setStrokeColor(Color.TRANSPARENT)
            strokeShown = false
        }
    }

    fun setStrokeColor(color: Int) {
        val contextWrapper = ContextUtil.wrap(context)
        // mutate() keeps the radius and stroke changes on this copy instead of the drawable shared
        // from resources.
        val gradientDrawable = resources.getDrawable(DrawableRes.music_card_bg).mutate() as GradientDrawable
        val roundCornerRadiusInPx = dpToPx(roundCornerType(), contextWrapper)
        // With A-grade animation the radius first passes through adjustFontSize before dp
        // conversion; otherwise the plain value is used, for example 20 dp for a notification
        // card.
        gradientDrawable.cornerRadius =
            if (ViewStyleUtils.isAGradeAnimationSupported()) dpToPx(roundCornerType().adjustFontSize(), contextWrapper) else roundCornerRadiusInPx
        gradientDrawable.setStroke(DpConverter.toIntPixelCeil(contextWrapper.resources.getDimension(DimenRes.card_stroke_width)), color)
        // The rebuilt drawable replaces the background on every call, including calls that only
        // change the stroke colour.
        cardBackground?.background = gradientDrawable
    }

    override fun attachEngine(cardEngine: CardEngine?) {
        engine = cardEngine
        // Only a non-null engine wires the adapter, container, can-start listener, animation
        // controller and capsule; a null engine just clears engine and keeps any earlier capsule.
        if (cardEngine != null) {
            pagerAdapter.bindEngine(cardEngine)
            musicContainer.setEngine(cardEngine)
            cardEngine.host.canStartListeners.add(cardStateCallback)
            commonRefreshAnimation = AnimationController(context, cardEngine.host?.instanceId ?: 0L)
            lockscreenCapsuleView = LockScreenCapsuleView(
                    context,
                    cardEngine,
                    commonRefreshAnimation,
                    LockScreenCapsuleModel(cardEngine, CapsuleCallbackSet())
            )
        }
        // Evaluated even for a null engine, so swiping is reset on every attach.
        showAllItems = ViewStyleUtils.isSlidingAbilityEnabled(cardEngine)
        pagerAdapter.setInteractive(showAllItems)
        applyCardStroke()
    }

    override fun blockViewUpdate(block: Boolean) {
        Logger2.debug(logTag(),
                supplier = { "blockViewUpdate => has pendingData:${pendingData != null},block:$block, blockViewUpdate=$viewUpdateBlocked" }
        )
        viewUpdateBlocked = block
        // Lifting the block replays the cached data at once; updateData then clears pendingData,
        // so each cached update is applied once.
        pendingData?.takeIf { !viewUpdateBlocked }?.let { cachedData ->
            updateData(cachedData)
        }
    }

    private fun entranceNotificationAndCapsuleIsInitialized(): Boolean {
        if (::lockscreenCapsuleView.isInitialized) {
            // Uses the entrance from cardData, not from host.cardInfo as the stroke and tag code
            // do.
            return engine?.cardData?.cardEntrance == GallaVel.CardEntrance.Notification
        }
        return false
    }

    override fun getLockScreenCapsuleProperty(key: String): Any? {
        if (!entranceNotificationAndCapsuleIsInitialized()) {
            return super.getLockScreenCapsuleProperty(key)
        }
        // Only the sweep colour key is read from the capsule view; every other key falls back to
        // the EngineCallback default.
        if ("lockscreenCapsuleSweepColor" == key) {
            return lockscreenCapsuleView.getProperty(key)
        }
        return super.getLockScreenCapsuleProperty(key)
    }

    override fun getLockScreenCapsuleView(columnLaunch: Boolean, width: Int): View? {
        if (entranceNotificationAndCapsuleIsInitialized()) {
            return lockscreenCapsuleView.getView(context, columnLaunch, width)
        }
        return null;
    }

    /**
     * The argument is ignored; applyCardStroke reads the current requirement from cardInfo.
     */
    override fun needDisplayStroke(needDisplay: Boolean) {
        applyCardStroke()
    }

    override fun notifyCanStartAnimation(receiver: Boolean) {}
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered only on fold devices, matching the unregister in
        // onDetachedFromWindow.
        if (isFoldDevice()) {
            val uri = Settings.Global.getUriFor("oplus_system_folding_mode")
            context.contentResolver.registerContentObserver(uri, false, foldingModeObserver)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only a real portrait/landscape flip raises the flag; switches involving any other
        // orientation value do not.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationChanged = true
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationChanged = true
            }
        }
        // The stored orientation always follows the new configuration, falling back to the current
        // resources when newConfig is null.
        orientation = (newConfig ?: context.resources.configuration).orientation;
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isFoldDevice()) {
            context.contentResolver.unregisterContentObserver(foldingModeObserver)
        }
    }

    override fun setLockScreenCapsuleProperty(key: String, value: Any) {
        if (entranceNotificationAndCapsuleIsInitialized()) {
            lockscreenCapsuleView.setProperty(key, value)
        }
    }

    /**
     * These EngineCallback hooks are deliberately empty for this card.
     */
    override fun setMaxHeight(maxHeight: Int) {}
    override fun setMaxWidth(maxWidth: Int) {}
    override fun setScreenLocked(locked: Boolean) {}
    override fun setSecondaryScreenCapsuleDarkMode(isDarkMode: Boolean, isSystemMode: Boolean, wallpaperColor: Int) {}
    override fun setWidgetColor(color: Int, lightStatus: Boolean) {}


    override fun updateData(data: SparseArray<BaseComponent>?) {
        Logger2.debug(logTag(),
            supplier = { "updateData:blockViewUpdate=$viewUpdateBlocked,  pendingData=${pendingData != null}" }
        )
        // A blocked update stores a clone so later edits by the caller cannot change it; null data
        // stores null, which blockViewUpdate will not replay.
        if (viewUpdateBlocked) {
            pendingData = data?.clone()
            return
        }
        pendingData = null;
        pageItems.clear()
        // firstLoad comes from the component at key 0 and defaults to true when it is missing;
        // every page in this update shares that value.
        val play = data?.get(0)?.isFirstLoad ?: true
        val components = collectDivItems(data)
        Logger2.debug(logTag(),supplier =  { "updateData ${data?.size()} ${components.size}" })
        for (divItem in components) {
            val item = MusicState()
            item.firstLoad = play
            item.component = divItem

            val titleList = mutableListOf<BaseComponent>()
            val subtitleList = mutableListOf<BaseComponent>()
            val trailingList = mutableListOf<BaseComponent>()

            fillItem(divItem, item, trailingList, titleList, subtitleList)

            // The first visible candidate fills each slot: with two titles where the first is
            // hidden, the second is used; with none visible the slot stays null.
            val title = titleList.firstOrNull() { it.isVisible }
            val subtitle = subtitleList.firstOrNull() { it.isVisible }
            val trailing = trailingList.firstOrNull() { it.isVisible }

            item.slotD1 = title
            item.slotD2 = subtitle
            item.slotD4 = trailing

            Logger2.debugWithPrefix(logTag(), { "[music]" }, item.toString())
            pageItems.add(item)
        }

        pageIndicator.setDotsCount(pageItems.size)
        // Zero or one page hides the indicator, since there is nothing to swipe between.
        pageIndicator.visibility =  if (pageIndicator.dotsCount <= 1) View.GONE else View.VISIBLE
        // Interactivity and user input both follow showAllItems, so single-index mode shows pages
        // that cannot be swiped.
        pagerAdapter.setInteractive(showAllItems)
        pagerAdapter.submitMusicData(pageItems)
        viewPager?.setUserInputEnabled(showAllItems)
        // The capsule receives the full raw component data, not the built pages, and only when the
        // notification capsule exists.
        data?.takeIf { entranceNotificationAndCapsuleIsInitialized() }?.let { componentData ->
            lockscreenCapsuleView.bindComponents(componentData)
        }
    }
}
