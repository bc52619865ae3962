/*
 * Builds and refreshes a center-aligned card view from a flat list of components. buildView
 * inflates the binding once, then buildLayout stores the component map, sorts the children into
 * picture lists and text fields by their level key, and runs updateLayout. updateLayout applies
 * spacing from the CenterComponent to layout params, fades the header and footer rows in or out,
 * binds one picture each for D1, D6 and D22, and styles each text into its own switcher. All child
 * state is reset on every bind, so each update reflects only the children passed to it.
 */
package modular.center

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import app.card.Logger2
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.ui.binding.FadeSwitcherBinding2
import app.widget.card.PictureComponent
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.CenterComponent
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

// ==================== 动态镜像态 ====================

class ModularCenterMirrorView(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance,
    private val component: CenterComponent,
) : ModularBase(context, instanceId, entrance) {

    companion object

    /**
     * Each info is built on first use and reused across later binds. Building one reads binding,
     * so the first access must come after buildView has inflated it.
     */
    private val d1Info by lazy { createD1Info() }
    private val d22Info by lazy { createD22Info() }
    private val d6Info by lazy { createD6Info() }

    /**
     * Combines entrance and instanceId so that log lines from different card instances can be told
     * apart.
     */
    private val logTag: String = "ModularCenterMirror1.$entrance$instanceId"

    /**
     * Assigned only in buildView. Calling buildLayout before buildView would fail when
     * updateLayout touches binding.
     */
    private lateinit var binding: FadeSwitcherBinding2

    // 文本组件
    private var divG6: DivComponent? = null
    /**
     * Filled by bindChildren. A later child with the same key overwrites an earlier one, so the
     * last match wins.
     */
    private var textC27: TextComponent? = null
    private var textC28: TextComponent? = null
    private var textC1: TextComponent? = null
    private var textC2: TextComponent? = null
    private var textC3: TextComponent? = null
    private var textC34: TextComponent? = null
    private var textC35: TextComponent? = null
    // 图片组件
    private val d1List = mutableListOf<BaseComponent>()
    private val d6List = mutableListOf<BaseComponent>()
    private val d22List = mutableListOf<BaseComponent>()

    private fun clearChildLists() {
        d1List.clear()
        d6List.clear()
        d22List.clear()
        divG6 = null
        textC27 = null
        textC28 = null
        textC1 = null
        textC2 = null
        textC3 = null
        textC34 = null
        textC35 = null
    }

    /**
     * Same arguments as the D6 info, but bound to switcherFirst.
     */
    private fun createD1Info(): PictureComponent {
        return PictureComponent(
            binding.switcherFirst,
            44f,
            44f,
            8f,
            44f,
            44f,
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        )
    }

    /**
     * Passes only the first two sizes and relies on PictureComponent's defaults for the rest.
     * Bound to switcherSecond.
     */
    private fun createD22Info() = PictureComponent(
        binding.switcherSecond,
        -2f,
        14f,
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    )

    /**
     * Same arguments as the D1 info, but bound to switcherThird.
     */
    private fun createD6Info(): PictureComponent {
        return PictureComponent(
            binding.switcherThird,
            44f,
            44f,
            8f,
            44f,
            44f,
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        )
    }

    /**
     * 按 key 将 children 分配到各组件
     */
    private fun bindChildren(children: List<BaseComponent>) {
        // Only the first child's isFirstLoad decides whether animation may start for the whole
        // update. Index 0 is read directly, so children must not be empty.
        canStartAnimation = children[0].isFirstLoad()
        Logger2.log(logTag) { " isFirstLoad = $canStartAnimation" }
        // The picture lists and the text and G6 fields are cleared on every bind, so a key missing
        // from this update shows nothing of the previous one.
        clearChildLists()

        for (child in children) {
            val key = child.level
            val type = child.type
            // A child with an empty level or type is logged and skipped, so it never reaches any
            // field or list.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
                Logger2.logItem(logTag, { "error child  =" }, child)
                continue
            }
            // Keys not listed here fall through with no effect.
            when (key) {
                "D1" -> {
                    Logger2.log(logTag) { "infoD1Required = $child" }
                    d1List.add(child)
                }

                "C1" -> {
                    if (type == "text") {
                        Logger2.log(logTag) { "textC1Required = $child" }
                        // Hard cast: any child whose type is "text" under this key must be a
                        // TextComponent. A child with another type is ignored.
                        textC1 = child as TextComponent
                    }
                }

                "C2" -> {
                    if (type == "text") {
                        Logger2.log(logTag) { "textC2Required = $child" }
                        textC2 = child as TextComponent
                    }
                }

                "C3" -> {
                    if (type == "text") {
                        Logger2.log(logTag) { "textC3 = $child" }
                        textC3 = child as TextComponent
                    }
                }

                "D6" -> {
                    Logger2.log(logTag) { "infoD6Required = $child" }
                    d6List.add(child)
                }

                "G6" -> {
                    // Safe cast. A G6 child that is not a DivComponent leaves divG6 null, so the
                    // header is hidden.
                    divG6 = child as? DivComponent
                    Logger2.log(logTag) { "divG6 = $child" }
                    if (divG6 != null) {
                        // C27 and C28 are read only from inside G6. The top-level when has no
                        // branch for them.
                        for (subChild in divG6?.children()!!) {
                            when (subChild.level) {
                                "C27" -> {
                                    if (subChild.type == "text") {
                                        Logger2.log(logTag) { "textC27 = $subChild" }
                                        textC27 = subChild as TextComponent
                                    }
                                }

                                "C28" -> {
                                    if (subChild.type == "text") {
                                        Logger2.log(logTag) { "textC28 = $subChild" }
                                        textC28 = subChild as TextComponent
                                    }
                                }
                            }
                        }
                    }
                }

                "C34" -> {
                    if (type == "text") {
                        Logger2.log(logTag) { "textC34 = $child" }
                        textC34 = child as TextComponent
                    }
                }

                "C35" -> {
                    if (type == "text") {
                        Logger2.log(logTag) { "textC35 = $child" }
                        textC35 = child as TextComponent
                    }
                }

                "D22" -> {
                    Logger2.log(logTag) { "infoD22 = $child" }
                    d22List.add(child)
                }
            }
        }
    }

    /**
     * 更新布局和绑定数据
     */
    private fun updateLayout() {
        // Every step reads fields filled by bindChildren, so this runs only after it. The margin
        // and spacing steps come first, so layout params are set before visibility and content
        // change.
        applyHorizontalMargins()    // 调整左右边距
        applyVerticalSpacing()      // 调整上下间距
        applyHorizontalSpacing()    // 调整水平间距
        updateHeaderMirrorUI()      // 更新头部镜像 UI
        updateFirstD1MirrorImage()   // 更新 D1 图片
        updateSixthD6MirrorImage()   // 更新 D6 图片
        updateSecondD22MirrorImage() // 更新 D22 图片
        updateHeaderRightUI()       // 更新右侧 UI
        updateFooterLeftUI()        // 更新底部 UI
        applyTextStyles()           // 统一设置文本样式
    }

    /**
     * 更新头部镜像 UI
     */
    private fun updateHeaderMirrorUI() {
        // header 信息 C27, C28
        when {
            // G6 展示时显示 C27/C28 区域
            divG6?.isShown() == true -> {
                // Animates only when the header is not yet visible, so repeated binds do not
                // restart the show animation.
                if (binding.headerLeft.visibility != LinearLayout.VISIBLE) {
                    commonRefreshAnimation.doShowAnimation(binding.headerLeft)
                }
            }
            else -> {
                // After the fade the header is set INVISIBLE, not GONE, so it keeps its space in
                // the layout. Then the shared animation bookkeeping is checked.
                commonRefreshAnimation.hideWithFade(binding.headerLeft) {
                    binding.headerLeft.apply {
                        visibility = LinearLayout.INVISIBLE
                        commonRefreshAnimation.checkAllAnimationDone()
                    }
                }
            }
        }
    }

    /**
     * 更新右侧 UI
     */
    private fun updateHeaderRightUI() {
        // C27,C28 同时展示时，container topMargin 设为 2
        if (textC27?.isShown() == true &&
            textC28?.isShown() == true
        ) {
            (binding.headerRight.layoutParams as LinearLayout.LayoutParams).apply {
                // 2 dp is converted with dpToPx and truncated. At a density of 3 this gives a 6 px
                // top margin.
                topMargin = dpToPx(2f, context).toInt()
                binding.headerRight.layoutParams = this
            }
        } else {
            (binding.headerRight.layoutParams as LinearLayout.LayoutParams).apply {
                // Any other combination, including a missing C27 or C28, resets the margin to 0.
                topMargin = 0
                binding.headerRight.layoutParams = this
            }
        }
    }

    /**
     * 统一设置文本样式
     */
    private fun applyTextStyles() {
        // C27/C28
        applyPrimaryLabelColors()

        // C1/C2/C3
        styleTextView(textC1, binding.switcherFourth, TextStyles.primary, getColor("couiColorLabelPrimary"), true)
        // C1 and C2 share the primary style and color.
        styleTextView(textC2, binding.switcherFifth, TextStyles.primary, getColor("couiColorLabelPrimary"), true)
        // C3 is the only footer text that uses the tertiary style and color.
        styleTextView(textC3, binding.switcherSixth, TextStyles.tertiary, getColor("couiColorLabelTertiary"), true)

        // C34/C35
        applySecondaryLabelColors()
        // A missing C1 counts as hidden and a missing C34 as not shown. When C1 is hidden but
        // C34 shows, the footer center column is centered.
        if (textC1?.isShown() != true && textC34?.isShown() == true) {
            (binding.footerCenter.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                binding.footerCenter.layoutParams = this
            }
        } else {
            (binding.footerCenter.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.NO_GRAVITY
                binding.footerCenter.layoutParams = this
            }
        }
        // Same rule for the right column: C2 hidden and C35 shown centers it; missing C2 and C35
        // are treated the same way.
        if (textC2?.isShown() != true && textC35?.isShown() == true) {
            (binding.footerRight.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                binding.footerRight.layoutParams = this
            }
        } else {
            (binding.footerRight.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.NO_GRAVITY
                binding.footerRight.layoutParams = this
            }
        }
    }

    /**
     * 统一应用TextView样式
     */
    private fun styleTextView(
        text: TextComponent?,
        view: FadeViewSwitcher,
        @StyleRes style: Int,
        colorValue: Int,
        applyGravityFromLogic: Boolean
    ) {
        if (text != null) {
            // The built span is force-unwrapped below, so a null result throws; a null component
            // hides the view.
            val styledText = ViewStyleUtils.buildTextSpan(text, text.type)
            // Font padding is turned off before the text is set.
            view.setTextIncludeFontPadding(false)
            setTextData(view, styledText!!, style, colorValue,
                mayDelay = { marqueeTextView ->
                    // 需要时文本居中
                    if (applyGravityFromLogic) {
                        // Centering changes only a text view whose params are FrameLayout params.
                        // Other param types keep their gravity.
                        marqueeTextView.textView?.layoutParams?.let { layoutParams ->
                            if (layoutParams is FrameLayout.LayoutParams) {
                                layoutParams.gravity = Gravity.CENTER
                            }
                        }
                    }
                })
        } else {
            view.visibility = View.GONE
        }
    }

    override fun buildLayout(data: List<BaseComponent>, allComponent: SparseArray<BaseComponent>) {
        Logger2.log(logTag) { "[${engine.cardId}] updateView" }
        // The component map is stored before binding so that any later lookup during this update
        // sees the new map.
        allComponents = allComponent
        bindChildren(data)
        updateLayout()
    }

    override fun getDefaultPadding(): IntArray {
        // A null topSmallMargin counts as false.
        val padding = if (component.topSmallMargin == true) {
            Logger2.log(logTag) {
                "topSmallMargin: true"
            }
            // The value 6 is passed through pxToDp and placed in the second slot of the array. All
            // other slots are 0.
            6
        } else 0
        return intArrayOf(
            0,
            padding.pxToDp(context).toInt(),
            0,
            0
        )
    }

    override fun buildView(data: List<BaseComponent>, allComponent: SparseArray<BaseComponent>): View {
        if (!::binding.isInitialized) {
            // Inflated only once. Later calls reuse the same views, which keeps the lazily built
            // picture infos pointing at live switchers.
            binding = FadeSwitcherBinding2.inflate(LayoutInflater.from(context))
        }
        buildLayout(data, allComponent)
        return binding.root.apply {
            // The root is handed to bindRootView after the layout has been built and before it is
            // returned.
            bindRootView(this)
        }
    }

    override fun getAlignment(): Alignment = Alignment.Center

    private fun applyHorizontalMargins() {
        // Force-unwrapped, so a null value throws. A zero or negative value leaves the margins as
        // they were, including any set by an earlier bind.
        val horizontalExtraMargin = component.horizontalExtraMargin!!
        if (horizontalExtraMargin > 0) {
            Logger2.log(logTag) {
                "horizontalExtraMargin: $horizontalExtraMargin"
            }
            val switcherLayoutParams = binding.switcherSecond.layoutParams as ViewGroup.MarginLayoutParams
            val overlayLayoutParams = binding.overlayContainer.layoutParams as ViewGroup.MarginLayoutParams
            val footerLayoutParams = binding.footerLeft.layoutParams as ViewGroup.MarginLayoutParams
            // One converted value goes on both sides of three views: the D22 switcher, the overlay
            // container and the left footer.
            val marginPx = horizontalExtraMargin.pxToDp(context).toInt()

            switcherLayoutParams.marginStart = marginPx
            switcherLayoutParams.marginEnd = marginPx
            overlayLayoutParams.marginStart = marginPx
            overlayLayoutParams.marginEnd = marginPx
            footerLayoutParams.marginStart = marginPx
            footerLayoutParams.marginEnd = marginPx

            binding.switcherSecond.layoutParams = switcherLayoutParams
            binding.overlayContainer.layoutParams = overlayLayoutParams
            binding.footerLeft.layoutParams = footerLayoutParams
        }
    }

    private fun applyVerticalSpacing() {
        // Force-unwrapped like the horizontal margin. Only a positive value changes the overlay's
        // top margin.
        val verticalSpacing = component.verticalSpacing!!
        if (verticalSpacing > 0) {
            Logger2.log(logTag) {
                "verticalSpacing: $verticalSpacing"
            }
            val overlayLayoutParams = binding.overlayContainer.layoutParams as ViewGroup.MarginLayoutParams
            val marginPx = verticalSpacing.pxToDp(context).toInt()

            overlayLayoutParams.topMargin = marginPx
            binding.overlayContainer.layoutParams = overlayLayoutParams
        }
    }

    private fun applyHorizontalSpacing() {
        val horizontalSpacing = component.horizontalSpacing!!
        // Values below 8 leave the spacing untouched. For example, 8 is applied and 7 is ignored.
        if (horizontalSpacing >= 8) {
            Logger2.log(logTag) {
                "horizontalSpacing: $horizontalSpacing"
            }
            val dividerLayoutParams = binding.dividerFirst.layoutParams as ViewGroup.MarginLayoutParams
            val contentContainerLayoutParams = binding.frameContainer.layoutParams as ViewGroup.MarginLayoutParams
            val marginPx = horizontalSpacing.pxToDp(context).toInt()

            dividerLayoutParams.marginStart = marginPx
            dividerLayoutParams.marginEnd = marginPx
            contentContainerLayoutParams.marginStart = marginPx
            contentContainerLayoutParams.marginEnd = marginPx

            binding.dividerFirst.layoutParams = dividerLayoutParams
            binding.frameContainer.layoutParams = contentContainerLayoutParams
        }
    }

    /**
     * 更新 D1 图片
     */
    private fun updateFirstD1MirrorImage() {
        // An empty list only hides the switcher. This method never sets it back to visible.
        if (d1List.isEmpty()) binding.switcherFirst.visibility = View.GONE
        (d1List.firstOrNull { it.isShown() } ?: d1List.lastOrNull())?.let {
            val pictureInfo = PictureData().setComponent(it)
            setPictureData(pictureInfo, d1Info)
        }
    }

    /**
     * 更新 D6 图片
     */
    private fun updateSixthD6MirrorImage() {
        // Same selection rule as D1, applied to switcherThird.
        if (d6List.isEmpty()) binding.switcherThird.visibility = View.GONE
        (d6List.firstOrNull { it.isShown() } ?: d6List.lastOrNull())?.let {
            val pictureInfo = PictureData().setComponent(it)
            setPictureData(pictureInfo, d6Info)
        }
    }

    /**
     * 更新 D22 图片
     */
    private fun updateSecondD22MirrorImage() {
        // The fallback component is still bound even when it is not shown.
        val bottomImg = (d22List.firstOrNull { it.isShown() } ?: d22List.lastOrNull())?.let {
            val pictureInfo = PictureData().setComponent(it)
            setPictureData(pictureInfo, d22Info)
            it
        }
        // Visibility follows the chosen component. For [hidden A, hidden B], B is bound but the
        // switcher is GONE.
        binding.switcherSecond.visibility =
            View.VISIBLE.takeIf { bottomImg?.isShown() == true } ?: View.GONE
    }

    /**
     * 更新底部 UI
     */
    private fun updateFooterLeftUI() {
        when {
            // A missing text gives null rather than false here. So the footer is hidden only when
            // C1, C2 and C3 all exist and all report not shown.
            textC1?.isShown() == false && textC2?.isShown() == false && textC3?.isShown() == false -> {
                // C1、C2、C3 均不展示时隐藏底部
                commonRefreshAnimation.hideWithFade(binding.footerLeft) {
                    // Unlike the header, this callback leaves the footer's visibility to
                    // hideWithFade and only runs the animation check.
                    commonRefreshAnimation.checkAllAnimationDone()
                }
            }
            else -> {
                // Shows the footer with an animation only if it is not already visible.
                if (binding.footerLeft.visibility != LinearLayout.VISIBLE) {
                    commonRefreshAnimation.doShowAnimation(binding.footerLeft)
                }
            }
        }
    }

    /**
     * 应用 C27/C28 文字样式
     */
    private fun applyPrimaryLabelColors() {
        // C27/C28: couiColorLabelPrimary
        styleTextView(textC27, binding.switcherSeventh, TextStyles.mirrorPrimary, getColor("couiColorLabelPrimary"), false)
        // C27 and C28 pass false, so their text keeps its own gravity rather than being centered.
        styleTextView(textC28, binding.switcherEighth, TextStyles.mirrorPrimary, getColor("couiColorLabelPrimary"), false)
    }

    /**
     * 应用 C34/C35 文字样式
     */
    private fun applySecondaryLabelColors() {
        // C34/C35: couiColorLabelSecondary
        styleTextView(textC34, binding.switcherNinth, TextStyles.mirrorSecondary, getColor("couiColorLabelSecondary"), true)
        // C34 and C35 pass true, so their text is centered whenever its params allow it.
        styleTextView(textC35, binding.switcherTenth, TextStyles.mirrorSecondary, getColor("couiColorLabelSecondary"), true)
    }
}
