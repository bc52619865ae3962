/*
 * Builds a center-aligned card panel by sorting a flat list of components into slot levels and
 * binding each slot's content to one fade switcher of an inflated SwitcherPanelBinding. buildView
 * inflates the binding once and then reuses it, and buildLayout stores the component map before
 * calling bindChildren. bindChildren keeps one component for each level, binds the B1, B2 and C1
 * to C3 texts to switchers 4 to 8 and the D7 picture to switcher 3, then passes the D and C side
 * slots to bindPictureInfo. bindPictureInfo decides whether switchers 1 and 2 show pictures or
 * texts. The picture items are lazy and read the binding, so they are first touched only after
 * buildView has inflated it.
 */
package modular.center

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.card.Logger2
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.binding.SwitcherPanelBinding
import app.widget.card.PictureComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

class CenterMirrorComponent(context: Context, id: Long, entrance: GallaVel.CardEntrance) :
    ModularBase(context, id, entrance) {

    /**
     * The init block appends the entrance and id to this prefix, so each instance's log tag tells
     * its card apart.
     */
    private var tag = "ModularCenterMirror"
    /**
     * Inflated on the first buildView call and reused on every later call, which is why empty
     * slots must be hidden explicitly on each build.
     */
    private lateinit var binding: SwitcherPanelBinding

    init {
        tag += ".$entrance$id"
    }

    /**
     * These are lazy because each one reads the lateinit binding, and reading binding before
     * buildView assigns it would throw UninitializedPropertyAccessException; d1c8Item wraps
     * switcher 1, d6c9Item wraps switcher 2 and d7Item wraps switcher 3.
     */
    private val d1c8Item: PictureComponent by lazy { createD1c8Item() }
    private val d6c9Item: PictureComponent by lazy { createD6c9Item() }
    private val d7Item: PictureComponent by lazy { createD7Item() }

    /**
     * The alignment is fixed at Center whatever the components contain.
     */
    override fun getAlignment(): Alignment {
        return Alignment.Center
    }

    /**
     * Builds a Switcher layout view for the given components.
     */
    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        if (!::binding.isInitialized) binding = SwitcherPanelBinding.inflate(LayoutInflater.from(context))
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    /**
     * Stores the component map and binds the children to the switchers.
     */
    override fun buildLayout(
        component: List<Component>,
        components: SparseArray<Component>
    ) {
        Logger2.debug(tag) { "[${engine.cardId}] updateView" }
        // Replaced on every build with the full map that was passed in, before any child is bound.
        allComponents = components
        bindChildren(component)
    }

    /**
     * Sorts the children by their slot tag (B1, B2, C1-C3, C8, C9, D1, D6, D7),
     * then binds the texts and pictures to their switchers.
     */
    private fun bindChildren(component: List<Component>) {
        // The list must be non-empty, because the first child alone decides for the whole build
        // whether animation may start.
        canStartAnimation = component[0].isFirstLoad()
        var c1Child: Component? = null
        var c2Child: Component? = null
        var c3Child: Component? = null
        var b1Child: Component? = null
        var b2Child: Component? = null
        var d7Info: Component? = null
        var d6Info: Component? = null
        var d1Info: Component? = null
        var c9Info: Component? = null
        var c8Info: Component? = null

        Logger2.debug(tag) {
            " isFirstLoad = $canStartAnimation"
        }
        component.forEach { child ->
            val childTag = child.level
            val childType = child.type
            // A child that lacks a level or a type is logged and skipped, so it fills no slot.
            if (TextUtils.isEmpty(childTag) || TextUtils.isEmpty(childType)) {
                Logger2.error(tag, { "error child  =" }, child)
            } else {
                // Text levels accept only children of type "text", and a later child with the same
                // level replaces an earlier one; each kept child is rebuilt by buildTextSpan and
                // marked shown.
                when (childTag) {
                    "C1" -> if ("text" == childType) {
                        Logger2.debug(tag) { "tInfoC1Required = $child" }
                        c1Child = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                    }

                    "C2" -> if ("text" == childType) {
                        Logger2.debug(tag) { "tInfoC2Required = $child" }
                        c2Child = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                    }

                    "C3" -> if ("text" == childType) {
                        Logger2.debug(tag) { "tInfoC3Required = $child" }
                        c3Child = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                    }
                    "C8" -> if ("text" == childType) {
                        c8Info = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                        Logger2.debug(tag) { "tInfoC8Required = $child" }
                    }
                    "C9" -> if ("text" == childType) {
                        c9Info = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                        Logger2.debug(tag) { "tInfoC9Required = $child" }
                    }

                    "B2" -> if ("text" == childType) {
                        Logger2.debug(tag) { "tInfoB2Required = $child" }
                        b2Child = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                    }

                    "B1" -> if ("text" == childType) {
                        Logger2.debug(tag) { "tInfoB1Required = $child" }
                        b1Child = ViewStyleUtils.buildTextSpan(child, childType).also { it.setShown(true) }
                    }

                    "D7" -> {
                        // Picture levels keep the first child and switch to a later one only when
                        // the kept child is hidden and the later child is shown. For example, with
                        // D7 children hidden, shown, shown, the second is kept. The type is not
                        // checked here.
                        if (d7Info == null || (!d7Info.isShown() && child.isShown())) {
                            d7Info = child
                        }
                        Logger2.debug(tag) { "pictureInfoD7Required = $child" }
                    }

                    "D6" -> {
                        if (d6Info == null || (!d6Info.isShown() && child.isShown())) {
                            d6Info = child
                        }
                        Logger2.debug(tag) { "pictureInfoD6Required = $child" }
                    }

                    "D1" -> {
                        if (d1Info == null || (!d1Info.isShown() && child.isShown())) {
                            d1Info = child
                        }
                        Logger2.debug(tag) { "pictureInfoD1Required = $child" }
                    }

                    else -> {}
                }
            }
        }

        // A slot that this build leaves empty is hidden, so the reused binding shows nothing of an
        // earlier build there.
        if (b1Child == null) binding.fadeSwitcher4.visibility = View.GONE
        if (b2Child == null) binding.fadeSwitcher5.visibility = View.GONE
        if (c1Child == null) binding.fadeSwitcher6.visibility = View.GONE
        if (c2Child == null) binding.fadeSwitcher7.visibility = View.GONE
        if (c3Child == null) binding.fadeSwitcher8.visibility = View.GONE
        // B1 is the only row whose inner text view is pushed to the end edge. The gravity is set
        // only when its params are FrameLayout params.
        if (b1Child != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher4
            // The cast expects buildTextSpan to return a TextComponent for a text child, and any
            // other result throws ClassCastException.
            setTextData(
                fadeSwitcher, b1Child as TextComponent, TextStyles.STYLE_B_ROW, getColor("couiColorLabelPrimary"),
                mayDelay = { mtv ->
                    mtv.textView?.let {
                        val layoutParams = it.layoutParams as? FrameLayout.LayoutParams
                        if (layoutParams != null) {
                            layoutParams.gravity = Gravity.END
                        }
                    }
                },
            )
        }

        if (b2Child != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher5
            setTextData(
                fadeSwitcher, b2Child as TextComponent, TextStyles.STYLE_B_ROW, getColor("couiColorLabelPrimary"),
            )
        }

        if (c1Child != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher6
            setTextData(
                fadeSwitcher, c1Child as TextComponent, TextStyles.STYLE_C_ROW, getColor("couiColorLabelPrimary"),
            )
        }

        if (c2Child != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher7
            setTextData(
                fadeSwitcher,
                c2Child as TextComponent, TextStyles.STYLE_C_ROW,
                getColor("couiColorLabelPrimary"),
            )
        }

        if (c3Child != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher8
            setTextData(
                fadeSwitcher,
                c3Child as TextComponent, TextStyles.STYLE_C_ROW,
                getColor("couiColorLabelPrimary"),
            )
        }

        // This runs even when no D7 child was found, in which case the PictureData holds a null
        // component. Unlike the text rows, switcher 3 is not hidden here.
        val picInfo = PictureData().also { it.setComponent(d7Info?.also { it.setShown(true) }) }
        setPictureData(
            picInfo, d7Item,
        )

        bindPictureInfo(c8Info, c9Info, d1Info, d6Info)
    }

    /**
     * The D1/D6 pictures and the C8/C9 texts share the same two switchers;
     * the texts are shown unless both pictures are present.
     */
    private fun bindPictureInfo(
        c8Info: Component?,
        c9Info: Component?,
        d1Info: Component?,
        d6Info: Component?,
    ) {
        // This flag is true only when both D1 and D6 are present, and only that case suppresses
        // both side texts.
        var upLoaded = false
        // With D1 alone, the D1 picture is bound to switcher 1 and then C8, if present, is bound
        // to the same switcher below.
        if (d1Info != null) {
            val picInfo = PictureData().also { it.setComponent(d1Info.also { it.setShown(true) }) }
            setPictureData(picInfo, d1c8Item)
            if (d6Info != null) {
                upLoaded = true
                val picInfo = PictureData().also { it.setComponent(d6Info.also { it.setShown(true) }) }
                setPictureData(picInfo, d6c9Item)
            }
        }
        if (!upLoaded && c8Info != null) {
            val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher1
            setTextData(
                fadeSwitcher,
                c8Info as TextComponent, TextStyles.STYLE_SIDE_SLOT,
                getColor("couiColorLabelPrimary"),
                mayDelay = { mtv -> centerVertically(mtv) },
            )
            // C9 is bound only inside the C8 branch, so a C9 without a C8 is dropped.
            if (c9Info != null) {
                val fadeSwitcher: FadeViewSwitcher = binding.fadeSwitcher2
                setTextData(
                    fadeSwitcher,
                    c9Info as TextComponent,
                    TextStyles.STYLE_SIDE_SLOT,
                    getColor("couiColorLabelPrimary"),
                    mayDelay = { mtv -> centerVertically(mtv) },
                )
            }
        }
        // A shared switcher that neither its picture nor its text filled is hidden.
        if (d1Info == null && c8Info == null) binding.fadeSwitcher1.visibility = View.GONE
        // Switcher 2 stays visible only when both pictures or both texts were bound. For example,
        // D1 and C8 with no D6 or C9 leave upLoaded false and c9Info null, so the switcher is
        // hidden.
        if (!upLoaded && (c8Info == null || c9Info == null)) binding.fadeSwitcher2.visibility = View.GONE
    }

    /**
     * Sets the gravity on the marquee view's own layout params, whereas the B1 callback sets it on
     * the inner text view. Params of any other type are left unchanged.
     */
    private fun centerVertically(mtv: MarqueeEffectTextView) {
        val parent = mtv.layoutParams
        if (parent != null && parent is FrameLayout.LayoutParams) {
            parent.gravity = Gravity.CENTER_VERTICAL
        }
    }

    // d1c8 size:42
    private fun createD1c8Item(): PictureComponent {
        return PictureComponent(
            binding.fadeSwitcher1, width = 42f, height = 42f,
            radius = 60f
        )
    }

    /**
     * This item has the same size and radius as the D1 item, but it draws into switcher 2.
     */
    private fun createD6c9Item(): PictureComponent {
        return PictureComponent(
            binding.fadeSwitcher2, width = 42f, height = 42f,
            radius = 60f
        )
    }

    /**
     * Only the height is given for the D7 picture, so its width is whatever PictureComponent uses
     * by default.
     */
    private fun createD7Item(): PictureComponent {
        return PictureComponent(
            binding.fadeSwitcher3, height = 20f
        )
    }

    companion object
}
