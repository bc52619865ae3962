/*
 * Fills a card layout that has two text switchers for levels C10 and C11 and two picture switchers
 * for levels D8 and D9. buildView inflates the binding once and then calls buildLayout.
 * buildLayout sorts the incoming components by level and sets the C10 and C11 texts as it meets
 * them. It collects the D8 and D9 components into lists and hands each list to stuffDComponents,
 * which picks one component for showComponent to turn into a picture. The binding must exist
 * before buildLayout runs, which buildView ensures.
 */
package solbevex

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.card.GallaVel.CardEntrance
import app.card.Logger2
import app.card.TextStyles
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher
import app.widget.card.PictureComponent
import app.ui.binding.ConstraintSwitcherBinding

/**
 * class for showing a leading and a mirror.
 */
class ModularSolbeVex constructor(context: Context, instanceId: Long, entrance: CardEntrance) :
    ModularBase(context, instanceId, entrance) {

    /**
     * Binding holding the C10/C11 text switchers and the D8/D9 picture containers.
     */
    private lateinit var binding: ConstraintSwitcherBinding

    private var logTag8 = "ModularSolbeVex"

    init {

        // The entrance and instance id are joined without a separator, so an entrance printing "X"
        // with id 5 gives "ModularSolbeVex.X5".
        logTag8 = "ModularSolbeVex.$entrance$instanceId"
    }

    private fun updateViewMessage(): String {
        return "[${engine.cardData.cardEntrance.name}] updateView"
    }

    /**
     * The first component whose isShown() is true wins. For example, with [a, b] where only b is
     * shown, b is displayed; with neither shown, a is displayed.
     */
    private fun stuffDComponents(components: List<Component>, switcher: FadeViewSwitcher) {
        val shownComponent = components.find { it.isShown() }
        Logger2.debugLazy(
            logTag8,
            { "shownComponent level: " + shownComponent?.level + ", container visible: " + switcher.visibility },
            "ModularSolbeVex"
        )
        if (shownComponent == null) { // nothing shown, show the first one
            Logger2.debugLazy(
                logTag8,
                { "stuffDComponent -> shownComponent isNull" },
                "ModularSolbeVex"
            )
            if (components.isNotEmpty()) {
                Logger2.debugLazy(
                    logTag8,
                    { "stuffDComponent -> components isNotEmpty" },
                    "ModularSolbeVex"
                )
                // This fallback displays components[0] even though it does not report itself as
                // shown.
                showComponent(component = components[0], componentContainer = switcher)
            } else {
                Logger2.debugLazy(
                    logTag8,
                    { "stuffDComponent -> components isEmpty" },
                    "ModularSolbeVex"
                )
                // An empty list means this picture slot has nothing to display, so the whole
                // switcher is removed from layout.
                switcher.visibility = View.GONE
            }
        } else {
            Logger2.debugLazy(
                logTag8,
                { "stuffDComponent -> shownComponent isNotNull" },
                "ModularSolbeVex"
            )
            showComponent(component = shownComponent, componentContainer = switcher)
        }
    }

    private fun showComponent(
        componentContainer: FadeViewSwitcher,
        component: Component,
    ) {
        // Only the types lottie, image and widget produce a picture. Any other type hides the
        // container and returns before any picture data is set.
        val pc = when (component.type) {
            "lottie", "image", "widget" -> {
                // Round corners use a 20 width, a -2 height, a radius of 4 and FIT_CENTER. Every
                // other shape uses a fixed 20 by 20 size with a radius of 10.
                if (component.shapeStyle == Component.CornerStyle.ROUND) {
                    PictureComponent(
                        componentContainer,
                        height = -2f,
                        width = 20f,
                        radius = 4f,
                        scaleType = ImageView.ScaleType.FIT_CENTER,
                    )
                } else {
                    PictureComponent(
                        componentContainer,
                        height = 20f,
                        width = 20f,
                        radius = 10f
                    )
                }
            }

            else -> {
                // not a lottie, image or widget component, hide it
                componentContainer.visibility = View.GONE
                Logger2.warn(
                    logTag8,
                    "D component type not image or lottie or widget!!!"
                )
                return
            }
        }

        // The !! throws if setComponent returns null for this component.
        val pd = PictureData().setComponent(component)!!
        setPictureData(pd, pc)
    }

    override fun buildLayout(component: List<Component>, components: SparseArray<Component>) {
        Logger2.infoLazy(logTag8) { updateViewMessage() }
        allComponents = components
        // The first-load flag is read only from the first component, so the list must not be empty
        // or this throws.
        canStartAnimation = component[0].isFirstLoad()
        // These lists are grown with +, which keeps the input order, so stuffDComponents falls
        // back to the earliest D8 or D9 component.
        var lotD1: List<Component> = ArrayList()
        var lotD2: List<Component> = ArrayList()
        var lotC10: TextComponent? = null
        var lotC11: TextComponent? = null

        // sort all components, texts are shown right away
        for (component in component) {
            when (component.level) {
                "C10" -> {
                    // A non-text C10 component returns from buildLayout entirely, so later
                    // components, the hiding of empty switchers and the D pictures are all
                    // skipped.
                    lotC10 = component as? TextComponent ?: run {
                        Logger2.warn(logTag8, "Level C10 not text!")
                        return
                    }
                    // construct styled text for C10
                    val ssbC10 = ViewStyleUtils.buildTextSpan(lotC10, lotC10.type)

                    binding.firstSwitcher.setTextIncludeFontPadding(false)
                    // The !! throws if buildTextSpan returns null. A repeated C10 sets the text
                    // again, and lotC10 keeps the last one.
                    setTextData(
                        binding.firstSwitcher,
                        ssbC10!!,
                        TextStyles.SECONDARY,
                        getColor("couiColorSecondNeutral"),
                        false
                    )
                }

                "C11" -> {
                    // Same early return as C10: a non-text C11 stops the whole layout pass.
                    lotC11 = component as? TextComponent ?: run {
                        Logger2.warn(logTag8, "Level C11 not text!")
                        return
                    }
                    // construct styled text for C11
                    val ssbC11 = ViewStyleUtils.buildTextSpan(lotC11, lotC11.type)

                    binding.secondSwitcher.setTextIncludeFontPadding(false)
                    setTextData(
                        binding.secondSwitcher,
                        ssbC11!!,
                        TextStyles.SECONDARY,
                        getColor("couiColorSecondNeutral"),
                        false
                    )
                }

                "D8" -> {
                    // D8 components are only gathered here; they are rendered after the loop so
                    // the shown one can be chosen from the full list.
                    lotD1 = lotD1 + component
                }

                "D9" -> {
                    lotD2 = lotD2 + component
                }

                else -> {
                    // Unknown levels are logged and otherwise ignored, and the loop continues.
                    Logger2.warn(
                        logTag8,
                        "Receive not support component! It is:${component.level}."
                    )
                }
            }
        }

        // no C10 text, hide its switcher
        if (lotC10 == null) {
            // Reached only when the loop finished without any C10 component.
            binding.firstSwitcher.visibility = View.GONE
        }

        // no C11 text, hide its switcher
        if (lotC11 == null) {
            binding.secondSwitcher.visibility = View.GONE
        }

        binding.also {
            // the D part
            stuffDComponents(lotD1, it.thirdSwitcher)
            stuffDComponents(lotD2, it.fourthSwitcher)

            // leave a margin on the sides where a picture is shown
            (it.contentLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Only components reporting isShown() count here, so a picture shown by the
                // first-component fallback in stuffDComponents still leaves a start margin of 0.
                marginStart = if (lotD1.find { it.isShown() } != null) {
                    ViewStyleUtils.dpToPx(context, 4f)
                } else {
                    0
                }
                // Same rule for the end side, based on the D9 list.
                marginEnd = if (lotD2.find { it.isShown() } != null) {
                    ViewStyleUtils.dpToPx(context, 4f)
                } else {
                    0
                }
            }.let { layout ->
                it.contentLayout.layoutParams = layout
            }
        }
    }

    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // The binding is inflated only on the first call; later calls reuse the same views and
        // refill them through buildLayout.
        if (!::binding.isInitialized) {
            binding = ConstraintSwitcherBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(component, components)
        return binding.also {
            bindRootView(it.root)
        }.root
    }

    /**
     * Always reports leading alignment, whatever components are given.
     */
    override fun getAlignment(): Alignment =
        Alignment.Leading

    companion object
}
