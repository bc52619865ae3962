/*
 * Renders a trailing-aligned card module inside the frame of a DotLineBinding. buildView inflates
 * the binding once, then buildLayout sorts the child components by their level code, fills the two
 * text switchers and hands picture and button data to switcher views that are created lazily. Each
 * lazy switcher adds itself to binding.frame on first access, so binding must be inflated before
 * any of them is touched. updateSwitchers decides which end-side items may be shown together and
 * sets dp end margins so they sit side by side. updateDivider toggles the dotted line from the
 * active TrailingComponent.
 */
package modular.trailing

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.card.IdRes
import app.card.Logger2 as Logger
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.ui.base.Alignment
import app.ui.base.pxToDp
import app.ui.base.ModularBase
import app.ui.binding.DotLineBinding
import app.widget.card.PictureComponent
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent as TextData
import com.oplus.ule.lite.components.TrailingComponent
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * Each instance owns one binding and one set of switcher views, reused across rebuilds, so a
 * rebuild only changes their visibility, margins and data.
 */
class ModularTrailingElement(
    context: Context,
    engineId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, engineId, entrance) {
    /**
     * Created on first use from updateSwitchers; reading it before binding is inflated fails on
     * the lateinit property.
     */
    private val fadeItem by lazy { createFadeItem(context, this) }
    /**
     * Shows the E16 button data as a capsule, vertically centred at the end of the frame.
     */
    private val capsuleSwitcher: CrossFadeViewSwitcher by lazy {
        createCapsuleSwitcher(
            context,
            this
        )
    }

    /**
     * Inflated only once, in buildView; buildLayout must not run before it.
     */
    private lateinit var binding: DotLineBinding
    /**
     * Property initializers run before init, so the suffix is appended to this default.
     */
    private var tag = "ModularTrailingDiffElement"

    /**
     * Hosts the first shown E17 component.
     */
    private val pictureSwitcher: CrossFadeViewSwitcher by lazy {
        createPictureSwitcher(context, this)
    }
    /**
     * Hosts the first shown E18 component.
     */
    private val textSwitcher: CrossFadeViewSwitcher by lazy {
        createTextSwitcher(context, this)
    }
    /**
     * Hosts the first shown E19 component, pinned to the end with no end margin.
     */
    private val buttonSwitcher: CrossFadeViewSwitcher by lazy {
        createButtonSwitcher(context, this)
    }

    companion object {
        /**
         * Each factory receives the element to reach its binding and adds the new view to
         * binding.frame as a side effect, so calling one twice would add a second view; the lazy
         * delegates make each run once.
         */
        private fun createCapsuleSwitcher(
            context: Context,
            modularBase: ModularTrailingElement
        ): CrossFadeViewSwitcher {
            val capsuleSwitcher = CrossFadeViewSwitcher(context)
            // Fixed 38 dp height and wrap width; the capsule width itself is bounded by the
            // arguments passed in updateSwitchers.
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewStyleUtils.dpToPx(context, 38F),
                Gravity.CENTER_VERTICAL or Gravity.END
            ).apply {
                marginStart = ViewStyleUtils.dpToPx(context, 14F)
            }
            capsuleSwitcher.layoutParams = layoutParams
            modularBase.binding.frame.addView(capsuleSwitcher)
            return capsuleSwitcher
        }

        private fun createPictureSwitcher(
            context: Context,
            modularBase: ModularTrailingElement
        ): CrossFadeViewSwitcher {
            val pictureSwitcher = CrossFadeViewSwitcher(context)
            modularBase.binding.frame.addView(
                pictureSwitcher,
                modularBase.createIconLayoutParams()
            )
            return pictureSwitcher
        }

        private fun createTextSwitcher(
            context: Context,
            modularBase: ModularTrailingElement
        ): CrossFadeViewSwitcher {
            val textSwitcher = CrossFadeViewSwitcher(context)
            modularBase.binding.frame.addView(
                textSwitcher,
                modularBase.createIconLayoutParams()
            )
            return textSwitcher
        }

        private fun createButtonSwitcher(
            context: Context,
            modularBase: ModularTrailingElement
        ): CrossFadeViewSwitcher {
            val buttonSwitcher = CrossFadeViewSwitcher(context)
            modularBase.binding.frame.addView(
                buttonSwitcher,
                modularBase.createIconLayoutParams()
            )
            return buttonSwitcher
        }

        /**
         * Unlike the other factories, wraps a FadeViewSwitcher in a PictureComponent, which is
         * what setPictureData and setEndMargin(fadeItem.layout, ...) receive.
         */
        private fun createFadeItem(
            context: Context,
            modularBase: ModularTrailingElement
        ): PictureComponent {
            val fadeSwitcher = FadeViewSwitcher(context)
            modularBase.binding.frame.addView(
                fadeSwitcher,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewStyleUtils.dpToPx(context, 42F),
                    Gravity.END
                ).apply {
                    marginStart = ViewStyleUtils.dpToPx(context, 8F)
                }
            )
            return PictureComponent(
                fadeSwitcher,
                height = 42F,
                minWidth = 42F,
                maxWidth = 100F
            )
        }
    }

    /**
     * Each slot is 42 dp square plus a 14 dp start margin, so one slot takes 56 dp; this is the 56
     * dp step used for end margins in updateSwitchers.
     */
    private fun createIconLayoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewStyleUtils.dpToPx(context, 42F),
        ViewStyleUtils.dpToPx(context, 42F),
        Gravity.END
    ).apply {
        marginStart = ViewStyleUtils.dpToPx(context, 14F)
    }

    init {
        // For example, with engineId 7 the tag becomes the default string, a dot, the entrance's
        // string form and then 7.
        tag = "$tag.$entrance$engineId"
    }

    /**
     * Used for every end-side slot that has nothing to show in the current bind.
     */
    private fun hideView(view: View) {
        view.visibility = View.GONE
        // Replaces the component-data tag stored on the view, so data from an earlier bind does
        // not stay attached to a hidden view.
        CompareHelper.setStringTag(view, IdRes.id_component_data, "")
    }

    /**
     * Requires a non-empty list, since the first child alone decides canStartAnimation. Children
     * whose level or type is empty are logged and skipped, and unknown levels are ignored.
     */
    private fun bindChildren(children: List<Component>) {
        canStartAnimation = children[0].isFirstLoad
        Logger.debug(tag) { " isFirstLoad = $canStartAnimation" }
        // A fresh PictureData each bind; it only receives a D14 child that is shown.
        var pictureInfoD14 = PictureData()
        var tInfoC1Required: TextData? = null
        var tInfoB3Required: TextData? = null
        var bInfoE16: ButtonComponent? = null
        val bInfoE17List: MutableList<Component> = mutableListOf()
        val bInfoE18List: MutableList<Component> = mutableListOf()
        val bInfoE19List: MutableList<Component> = mutableListOf()
        children.forEach { child ->
            val code = child.level
            val style = child.type
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(style)) {
                Logger.error(tag, { "error child  =" }, child)
            } else {
                // For C24, B3 and E16 a later matching child replaces an earlier one; E17, E18 and
                // E19 are collected in lists and the choice among them is made in updateSwitchers.
                when (code) {
                    "D14" -> {
                        if (child.isShown()) {
                            pictureInfoD14.setComponent(child)
                            Logger.debug(
                                tag
                            ) { "pictureInfoD14 = $child" }
                        }
                    }

                    "C24" -> if (style == "text") {
                        Logger.debug(tag) { "tInfoC1Required = $child" }
                        tInfoC1Required =
                            ViewStyleUtils.buildTextSpan(child, style).apply {
                                setShown(true)
                            }
                    }

                    "E16" -> if (style == "button") {
                        // The cast throws if an E16 child typed "button" is not a ButtonComponent.
                        bInfoE16 = child as ButtonComponent
                        Logger.debug(
                            tag
                        ) { "bInfoE16 = $child" }
                    }

                    "B3" -> if (style == "text") {
                        Logger.debug(tag) { "tInfoB3Required = $child" }
                        tInfoB3Required =
                            ViewStyleUtils.buildTextSpan(child, style).apply {
                                setShown(true)
                            }
                    }

                    "E17" -> {
                        bInfoE17List.add(child)
                        Logger.debug(
                            tag
                        ) {
                            "bInfoE17 = $child"
                        }
                    }

                    "E18" -> {
                        bInfoE18List.add(child)
                        Logger.debug(
                            tag
                        ) {
                            "bInfoE18 = $child"
                        }
                    }

                    "E19" -> {
                        bInfoE19List.add(child)
                        Logger.debug(
                            tag
                        ) {
                            "bInfoE19Required = $child"
                        }
                    }
                }
            }
        }

        // C24 text goes to the second switcher and B3 to the first; when either is absent its
        // switcher is not touched here and keeps what it showed before.
        tInfoC1Required?.let {
            setTextData(
                binding.secondSwitcher,
                it,
                TextStyles.SECONDARY_TEXT,
                getColor("couiColorLabelSecondary")
            )
        }
        tInfoB3Required?.let {
            setTextData(
                binding.firstSwitcher,
                it,
                TextStyles.PRIMARY_TEXT,
                getColor("couiColorLabelPrimary")
            )
        }
        // Picture and end-side items are resolved together because showing one limits the others.
        updateSwitchers(pictureInfoD14, bInfoE16, bInfoE17List, bInfoE18List, bInfoE19List)
    }

    /**
     * Picks the first shown component of each list, then applies exclusions in order: any shown
     * E16, E17 or E18 clears the D14 image, Lottie and widget data; a shown E19 hides E16,
     * otherwise E17 and E18 are hidden. So E17 and E18 can only appear alongside E19, and E16 only
     * without it. Example: E16 and E17 shown, no E19: picture data cleared, E17 hidden, the
     * capsule shows E16.
     */
    private fun updateSwitchers(
        pictureInfoD14: PictureData,
        bInfoE16: ButtonComponent?,
        bInfoE17List: MutableList<Component>,
        bInfoE18List: MutableList<Component>,
        bInfoE19List: MutableList<Component>
    ) {
        val bInfoE17Required =
            bInfoE17List.firstOrNull { component -> component.isShown() }
        val bInfoE18Required =
            bInfoE18List.firstOrNull { component -> component.isShown() }
        val bInfoE19Required =
            bInfoE19List.firstOrNull { component -> component.isShown() }
        if (bInfoE16?.isShown() == true ||
            bInfoE17Required?.isShown() == true ||
            bInfoE18Required?.isShown() == true
        ) {
            pictureInfoD14.setImageData(null) // 不展示大图
            pictureInfoD14.setLottieData(null)
            pictureInfoD14.setWidgetData(null)
        }

        // Runs after the picture clearing above, so an E17 or E18 hidden here has already removed
        // the picture data.
        when (bInfoE19Required?.isShown()) {
            true -> {
                bInfoE16?.setShown(false) // 隐藏右侧胶囊
            }

            false, null -> {
                bInfoE17Required?.setShown(false)
                bInfoE18Required?.setShown(false)
            }
        }

        // When refreshShown returns false, the fade item's end margin stays as an earlier bind
        // left it.
        if (pictureInfoD14.refreshShown()) {
            // 为右侧显示的组件预留空间
            var paddingEnd = 0F
            // One 56 dp slot per shown E17, E18 and E19; for example, E18 and E19 shown gives 112
            // dp, so the picture ends left of both.
            paddingEnd += if (bInfoE17Required?.isShown() == true) {
                56F
            } else {
                0F
            }
            paddingEnd += if (bInfoE18Required?.isShown() == true) {
                56F
            } else {
                0F
            }
            paddingEnd += if (bInfoE19Required?.isShown() == true) {
                56F
            } else {
                0F
            }
            setEndMargin(fadeItem.layout, paddingEnd)
        }
        setPictureData(pictureInfoD14, fadeItem)
        // The capsule bounds of 46 and 84 reach updateESwitcherComponent as extra arguments.
        if (bInfoE16?.isShown() == true) {
            updateESwitcherComponent(
                capsuleSwitcher,
                bInfoE16,
                arguments = bundleOf(
                    "EXTRA_KEY_CAPSULE_MIN_WIDTH" to 46F,
                    "EXTRA_KEY_CAPSULE_MAX_WIDTH" to 84F
                )
            )
        } else {
            hideView(view = capsuleSwitcher)
        }
        if (bInfoE17Required?.isShown() == true) {
            // E18 sits 56 dp from the end, next to E19, so E17 moves one more slot when E18 is
            // shown: 112 dp with E18, 56 dp without.
            val paddingEnd = if (bInfoE18Required?.isShown() == true) {
                112F
            } else {
                56F
            }
            setEndMargin(pictureSwitcher, paddingEnd)
            updateESwitcherComponent(pictureSwitcher, bInfoE17Required)
        } else {
            hideView(pictureSwitcher)
        }
        if (bInfoE18Required?.isShown() == true) {
            setEndMargin(textSwitcher, 56F)
            updateESwitcherComponent(textSwitcher, bInfoE18Required)
        } else {
            hideView(textSwitcher)
        }
        // Without a shown E19, E17 and E18 were already marked hidden above, so the else branch
        // leaves all three slots gone.
        if (bInfoE19Required?.isShown() == true) {
            updateESwitcherComponent(buttonSwitcher, bInfoE19Required)
        } else {
            hideView(pictureSwitcher)
            hideView(textSwitcher)
            hideView(buttonSwitcher)
        }
    }

    /**
     * Casts activeComponent to TrailingComponent, which throws if another component type is
     * active; line attributes are set only when the divider is visible, using the engine's night
     * mode flag.
     */
    private fun updateDivider() {
        val trailing = activeComponent as TrailingComponent
        binding.dotLine.isVisible = trailing.divider
        Logger.debug(tag) {
            "divider: ${trailing.divider}, ${trailing.dividerThickness}, ${trailing.dividerColor}"
        }
        if (binding.dotLine.isVisible) {
            binding.dotLine.setLineAttrs(
                trailing.dividerThickness.toFloat(),
                trailing.dividerColor,
                engine.isNightMode
            )
        }
    }

    /**
     * Only FrameLayout params get the margin; other params are reassigned unchanged. Assigning
     * layoutParams back makes the view request a new layout with the changed margin.
     */
    private fun setEndMargin(view: ViewGroup, endDp: Float) {
        val params = view.layoutParams
        if(params is FrameLayout.LayoutParams){
            params.marginEnd = ViewStyleUtils.dpToPx(context, endDp)
        }
        view.layoutParams = params
    }

    /**
     * allComponents is stored before bindChildren, so everything called during binding sees this
     * call's components; the divider is updated last.
     */
    override fun buildLayout(component: List<Component>, components: SparseArray<Component>) {
        Logger.debug(tag) { "[${engine.cardId}] updateView" }
        allComponents = components
        bindChildren(component)
        updateDivider()
    }

    override fun buildView(component: List<Component>, components: SparseArray<Component>): View {
        // Later calls reuse the inflated binding and the switchers already added to its frame.
        if (!(::binding.isInitialized)) {
            binding = DotLineBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    /**
     * Start padding is 12 when the divider is shown and 16 otherwise, each passed through pxToDp
     * and truncated to Int.
     */
    override fun getDefaultRootPadding(): Int {
        val trailingComponent = activeComponent as TrailingComponent
        val start = if (trailingComponent.divider) {
            pxToDp(12, context).toInt()
        } else {
            pxToDp(16, context).toInt()
        }
        return start
    }

    /**
     * Fixed Trailing alignment, whatever components are bound.
     */
    override fun getAlignment(): Alignment = Alignment.Trailing
}
