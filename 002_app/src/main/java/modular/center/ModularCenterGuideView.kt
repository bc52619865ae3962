/*
 * Builds and drives a centred card that shows up to three text rows, one animated image or Lottie
 * item and a grouped div block, all from a list of components keyed by level. buildView inflates
 * the binding once and registers for screen and window-visibility events, then bindComponents
 * routes each component to its view. Playback of the image or Lottie item needs three things: the
 * window is visible, loading has finished and a component was found. The window-visibility
 * callback reloads the item on VISIBLE and stops an animated drawable otherwise. For status-bar
 * cards, visibility is kept in companion state so a rebuilt card with the same moduleId can resume
 * it.
 */
package modular.center

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.card.IdRes
import app.display.CompareHelper
import app.card.WindowVisibilityListener
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.DivGroupBinding
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher

/**
 *  居中卡片模式1
 *
 */
class ModularCenterGuideView(
    context: Context,
    moduleId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, moduleId, entrance), ScreenStateListener,
    WindowVisibilityListener {

    /**
     * Shared by every instance in the process: lastSessionId and statusBarVisibility carry
     * status-bar state from one card build to the next.
     */
    companion object {
        private var lastSessionId: Long = 0L
        private var statusBarVisibility: Int = View.GONE
    }

    /**
     * Set on the first buildView call; every bind and visibility method reads it, so none may run
     * before buildView.
     */
    private lateinit var binding: DivGroupBinding
    /**
     * Stays null when no valid D21 component exists, which turns off both playback and the reload
     * on visibility changes.
     */
    private var d21Component: Component? = null

    private var animatorSet: AnimatorSet? = null

    // 可见性状态变量与 d21 加载完成标记
    private var visibility: Int = View.GONE
    /**
     * Reset to false before each reload on VISIBLE and set to true by the load callbacks, so
     * playback never starts on a view whose content is still loading.
     */
    private var d21LoadFinished = false

    /**
     * 播放动画
     */
    private fun playD21Animation() {
        Logger2.info(logTag()) { "playD21Animation visibility:$visibility, d21LoadFinished:$d21LoadFinished" }
        // All three gates must hold. For example, a VISIBLE window whose D21 load has not called
        // back yet returns here; the load callback calls this method again later.
        if (visibility != View.VISIBLE || !d21LoadFinished || d21Component == null) return
        val currentView = binding.levelView.getCurrentView()
        val isCircleImage = currentView is CircleImageLottieView
        val componentType = binding.levelView.componentType
        // An image only animates when its drawable is an AnimatedImageDrawable; a static drawable
        // is left as it is.
        if (componentType == LevelDView.ComponentType.IMAGE && isCircleImage) {
            val drawable = (currentView as CircleImageLottieView).drawable
            if (drawable is AnimatedImageDrawable) {
                drawable.start()
            }
        }
        //启动 Lottie 动画
        if (componentType == LevelDView.ComponentType.LOTTIE && isCircleImage) {
            (currentView as CircleImageLottieView).playAnimation()
        }
    }

    /**
     * 绑定文本组件；无可显示文本时隐藏切换器
     */
    private fun bindTextView(
        switcher: CrossFadeViewSwitcher,
        textComponent: TextComponent?,
        textStyle: Int,
        textColor: Int,
        onViewBound: ((MarqueeEffectTextView) -> Unit)? = null
    ) {
        // A missing component hides its row instead of showing old text from an earlier bind.
        if (textComponent == null) {
            switcher.visibility = View.GONE
            return
        }
        // A null span means the component has no text to show, so the row is hidden and the level
        // is logged.
        val resolved = ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)
        if (resolved != null) {
            updateTextComponent(switcher, resolved, textStyle, textColor, false, mayDelay = onViewBound)
        } else {
            switcher.visibility = View.GONE
            Logger2.warn(logTag(), "[" + textComponent.level + "] NOT text.")
        }
    }

    /**
     * 绑定 ULE 组件：文本、D21 与 G1
     */
    private fun bindComponents(components: List<Component>) {
        // Each text level and G1 keeps only the last matching component in the list. A component
        // of the wrong type becomes null through the safe cast, which hides its row.
        var titleCompoentBase: TextComponent? = null
        var contentComponentBase: TextComponent? = null
        var footerComponentBase: TextComponent? = null
        var divComponentBase: DivComponent? = null
        val d21ComponentBases = mutableListOf<Component>()
        for (componentBase in components) {
            when (componentBase.level) {
                "B1" -> {
                    titleCompoentBase = componentBase as? TextComponent
                }
                "C2" -> {
                    contentComponentBase = componentBase as? TextComponent
                }
                "C3" -> {
                    footerComponentBase = componentBase as? TextComponent
                }
                "D21" -> {
                    // D21 components are collected rather than overwritten, so the first valid one
                    // can be picked below.
                    d21ComponentBases.add(componentBase)
                }
                "G1" -> {
                    divComponentBase = componentBase as? DivComponent
                }
            }
        }

        // 绑定 TextView
        bindTextView(
            binding.firstSwitcher,
            titleCompoentBase,
            TextStyles.TITLE,
            getColor("couiColorLabelPrimary")
        )
        // Only the second row gets the callback, which sets its text direction.
        bindTextView(
            binding.secondSwitcher,
            contentComponentBase,
            TextStyles.CONTENT,
            getColor("couiColorLabelSecondary")
        ) {
            forceTextDirection(it)
        }

        bindTextView(
            binding.thirdSwitcher,
            footerComponentBase,
            TextStyles.FOOTER,
            getColor("couiColorLabelSecondary")
        )

        // 绑定D21组件
        d21Component = d21ComponentBases.firstOrNull {
            // If no D21 component is valid, the level view is updated with null.
            it.isValid()
        }
        // Autostart is off so that playD21Animation alone decides when a Lottie plays, after
        // visibility and loading are both confirmed.
        binding.levelView.setLottieAutoStart(false)
        val aspectRatio = d21Component?.let { getAspectRatio(it) } ?: 0f
        // The lazy value is read at once by getBindParams, so the params are always built here.
        val bindParams = lazy { createBindParams(aspectRatio) }
        updateDViewComponent(
            binding.levelView, d21Component,
            getBindParams(bindParams),
            visibilityCache = { success ->
                onBindImageLoaded(success)
            }
        )

        //绑定G1组件
        bindGroupG1(divComponentBase)
    }

    private fun bindGroupG1(c: DivComponent?) {
        // Both a null and an invalid G1 hide the group.
        if (c != null && c.isValid()) {
            binding.divGroup.visibility = View.VISIBLE
            binding.divGroup.bind(c, controller)
        } else {
            binding.divGroup.visibility = View.GONE
        }
    }

    //第二行text按首个强方向字符决定文字方向
    private fun forceTextDirection(viewWrapper: MarqueeEffectTextView) {
        viewWrapper.textView.textDirection = View.TEXT_DIRECTION_FIRST_STRONG
    }
    private fun createBindParams(aspectRatio: Float) = LevelDView.ComponentInfo(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        adjustViewBounds = true,
        aspectRatio = aspectRatio,
        radius = 0,
        scaleType = ImageView.ScaleType.FIT_CENTER
    )

    private fun getBindParams(bindParams: Lazy<LevelDView.ComponentInfo>) = bindParams.value

    /**
     * Runs when the bind-time load reports back. It marks loading done and tries playback, which
     * still waits if the window is not visible.
     */
    private fun onBindImageLoaded(loadFinished: Boolean) {
        d21LoadFinished = true
        playD21Animation()
    }

    //获取宽高比
    private fun getAspectRatio(component: Component): Float {
        val componentWidth: Float
        val componentHeight: Float
        // Only image and Lottie components carry size. Any other type, or a width or height of
        // zero or less, gives 0f, the same value used when there is no component.
        when (component) {
            is ImageComponent -> {
                if (component.width > 0 && component.height > 0) {
                    componentWidth = component.width.toFloat()
                    componentHeight = component.height.toFloat()
                } else {
                    return 0f
                }
            }
            is LottieComponent -> {
                if (component.width > 0 && component.height > 0) {
                    componentWidth = component.width.toFloat()
                    componentHeight = component.height.toFloat()
                } else {
                    return 0f
                }
            }
            else -> return 0f
        }
        // For example, a 300 by 200 image gives 1.5.
        return componentWidth / componentHeight
    }

    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // Inflation and listener registration happen only on the first build, so later builds
        // reuse the views without adding the listeners a second time.
        if (!::binding.isInitialized) {
            binding = DivGroupBinding.inflate(LayoutInflater.from(context))
            engine.host.addScreenStateListener(this)
            engine.host.addWindowVisibilityListener(this)
        }
        if (engine.cardData.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            // Re-entering the same status-bar module restores the visibility recorded by
            // onWindowVisibilityChanged, so animation can start without waiting for a new visibility event; a
            // different moduleId keeps the instance default of GONE.
            if (moduleId == lastSessionId) {
                visibility = statusBarVisibility
            }
            // Recorded after the comparison, so the next build of the same module sees a match.
            lastSessionId = moduleId
        }
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(
        component: List<Component>,
        components: SparseArray<Component>
    ) {
        // components[0] is a key lookup in the SparseArray, not a position.
        canStartAnimation = components[0].isFirstLoad()
        allComponents = components
        bindComponents(component)
    }

    override fun onWindowVisibilityChanged(code: Int) {
        Logger2.info(logTag()) { "onWindowVisibilityChanged: $code" }
        // Stored before any branch so later loads and playback gates see the latest value.
        visibility = code
        //记录 StatusBar 的状态以用于跨 session 展示
        if (engine.cardData.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            statusBarVisibility = code
        }
        // Every VISIBLE event reloads the D21 view and plays it from the load callback. Without a
        // D21 component there is nothing to reload.
        if (code == View.VISIBLE) {
            if (d21Component == null) return
            // Cleared first so playback waits for this new load and does not run on the earlier
            // one.
            d21LoadFinished = false
            CompareHelper.setStringTag(binding.levelView, IdRes.id_component_data, "")
            val aspectRatio = d21Component?.let { getAspectRatio(it) } ?: 0f
            val showParams = lazy { createShowParams(aspectRatio) }
            d21Component?.let {
                updateDViewComponent(
                    binding.levelView, it,
                    getShowParams(showParams),
                    visibilityCache = { onSuc ->
                        onShowImageLoaded(onSuc)
                    }
                )
            }
        } else {
            // When the window becomes non-visible, only an animated image drawable is stopped
            // here. A Lottie view is not touched in this branch.
            if (d21Component != null) {
                val currentView = binding.levelView.getCurrentView()
                val type = binding.levelView.componentType
                if (type == LevelDView.ComponentType.IMAGE) {
                    if (currentView is CircleImageLottieView) {
                        val drawable = currentView.drawable
                        if (drawable is AnimatedImageDrawable) {
                            Logger2.info(logTag()) { stopDrawableLog() }
                            drawable.stop()
                            // The drawable is dropped after stopping, so the VISIBLE branch must
                            // reload it before anything shows again.
                            currentView.setImageDrawable(null)
                        }
                    }
                }
            }
        }
    }

    private fun stopDrawableLog()="stop drawable"
    private fun createShowParams(aspectRatio: Float) = LevelDView.ComponentInfo(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        adjustViewBounds = true,
        aspectRatio = aspectRatio,
        radius = 0,
        scaleType = ImageView.ScaleType.FIT_CENTER
    )

    private fun getShowParams(showParams: Lazy<LevelDView.ComponentInfo>) = showParams.value

    private fun onShowImageLoaded(loadFinished: Boolean) {
        d21LoadFinished = true
        //加载完毕后，直接播动画
        playD21Animation()
    }
    override fun onLockStateChanged(unLock: Boolean) {
        // Runs only on lock, not on unlock.
        if (!unLock) {
            animatorSet?.cancel()
        }
    }

    override fun getDefaultPadding(): IntArray {
        // 16 is converted with pxToDp and cut to an integer, then used on all four sides.
        val padding = pxToDp(16, context).toInt()
        return intArrayOf(padding, padding, padding, padding)
    }

    override fun getAlignment(): Alignment = Alignment.Center

    private fun logTag(): String {
        // Holds the entrance name and moduleId so logs from different card instances can be told
        // apart.
        return "ModularCenterGuide1-${entrance.name}-$moduleId"
    }
}
