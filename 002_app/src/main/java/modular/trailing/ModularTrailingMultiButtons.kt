/*
 * Builds a card's trailing button area from a list of components. buildView inflates the outer
 * stub binding once, then buildLayout groups the components by level into a ButtonComponents
 * record and picks one of three outcomes: layout one, layout two, or both hidden. Each layout
 * comes from its own ViewStub, inflated the first time it is shown. Showing one layout hides and
 * clears the other. Layout one either binds a row of switchers, rewiring their ConstraintLayout
 * params by how many slots are filled, or binds only the two capsule switchers; layout two binds
 * four switchers.
 */
package modular.trailing

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import app.card.GallaVel.CardEntrance
import app.card.IdRes
import app.card.Logger2
import app.display.CompareHelper
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.ui.binding.CrossFadeBinding
import app.ui.binding.CrossFadeSwitcherBinding
import app.ui.binding.ViewStubBinding
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher

/**
 * Outer binding first, then each stub binding on demand; the two stub bindings stay uninitialized
 * until their layout is first chosen.
 */
class ModularTrailingMultiButtons(
    context: Context, instanceId: Long, entrance: CardEntrance, hidden: Boolean
) : ModularBase(context, instanceId, entrance, hidden) {

    /**
     * Holds the two ViewStubs; set once in buildView and reused on every later rebuild.
     */
    private lateinit var binding: ViewStubBinding
    /**
     * Bound from firstStub on first use; every read outside ensureType1Binding either follows that
     * call or is guarded by isInitialized.
     */
    private lateinit var type1Binding: CrossFadeBinding
    private lateinit var type2Binding: CrossFadeSwitcherBinding
    /**
     * Log tag combining entrance and instance id so log lines from several instances can be told
     * apart.
     */
    private val tag = "ModularTrailingMultiButtons.${entrance}$instanceId"

    private enum class LayoutType {
        TYPE1, TYPE2, NONE
    }

    /**
     * One slot per level, filled by classifyComponents; E8, E14 and E15 are typed as
     * ButtonComponent because they are cast with as?, and a failed cast leaves the slot null.
     */
    private data class ButtonComponents(
        val e8s: ButtonComponent?,
        val e9s: BaseComponent?,
        val e10s: BaseComponent?,
        val e11: BaseComponent?,
        val e12: BaseComponent?,
        val e13s: BaseComponent?,
        val e14: ButtonComponent?,
        val e15: ButtonComponent?
    )

    /**
     * Padding start and end are both 20 run through pxToDp; a gaps array is added only when
     * capsuleGaps has exactly three entries, so a list of two or four gaps yields a bundle with
     * just the two padding keys.
     */
    private fun buildCapsuleBundle(component: ButtonComponent): Bundle {
        val bundle = bundleOf(
            "EXTRA_KEY_CAPSULE_PADDING_START" to 20.pxToDp(context)
                .toInt(),
            "EXTRA_KEY_CAPSULE_PADDING_END" to 20.pxToDp(context)
                .toInt()
        )
        component.capsuleGaps?.takeIf { it.size == 3 }?.let {
            bundle.putIntArray(
                "EXTRA_KEY_CAPSULE__GAPS",
                intArrayOf(
                    it[0].pxToDp(context).toInt(),
                    it[1].pxToDp(context).toInt(),
                    it[2].pxToDp(context).toInt()
                )
            )
        }
        return bundle
    }

    /**
     * Resets the view's component tag through CompareHelper before setting it GONE, so a view
     * dropped from the layout does not keep the tag of the last component bound to it.
     */
    private fun clearAndHide(view: View) {
        CompareHelper.setStringTag(view, IdRes.componentTag, "")
        view.visibility = View.GONE
    }

    /**
     * Only the both-visible case changes anything; when either is hidden or null, neither flag is
     * touched.
     */
    private fun updateComponentFlags(components: ButtonComponents) {
        // When both are visible, keep E13 and hide E8
        if (components.e8s?.isVisible() == true &&
            components.e13s?.isVisible() == true
        ) {
            components.e13s.setShown(true)
            components.e8s.setShown(false)
        }
    }

    /**
     * Leaves switcherFive and switcherSix alone because bindType1Extras binds those two right
     * after this call.
     */
    private fun hideType1Views() {
        type1Binding.switcherEight.visibility = View.GONE
        type1Binding.switcherOne.visibility = View.GONE
        type1Binding.switcherTwo.visibility = View.GONE
        type1Binding.switcherThree.visibility = View.GONE
        type1Binding.switcherFour.visibility = View.GONE
        type1Binding.switcherSeven.visibility = View.GONE
    }

    /**
     * Used when E10–E13 are all visible: switcherEight, One, Two, Three and Four form one
     * horizontal chain from parent start to parent end, spread inside, so the end views sit on the
     * edges and the rest share the space.
     */
    private fun applyType1Constraints() {
        val chainIds = intArrayOf(
            type1Binding.switcherEight.id,
            type1Binding.switcherOne.id,
            type1Binding.switcherTwo.id,
            type1Binding.switcherThree.id,
            type1Binding.switcherFour.id
        )

        // reset() clears the constraints left by an earlier applyFallbackConstraints pass before
        // the chain links are set.
        type1Binding.switcherEight.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToStart = chainIds[1]
            marginStart = 0
            marginEnd = 0
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
        }

        // Links each middle view to its two neighbours in chainIds; for i = 2, switcherTwo starts
        // at the end of chainIds[1] (switcherOne) and ends at the start of chainIds[3]
        // (switcherThree).
        for (i in 1..3) {
            val v = when (i) {
                1 -> type1Binding.switcherOne
                2 -> type1Binding.switcherTwo
                3 -> type1Binding.switcherThree
                else -> null
            }
            v?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                reset()
                startToEnd = chainIds[i - 1]
                endToStart = chainIds[i + 1]
                marginStart = 0
                marginEnd = 0
            }
        }

        // The tail end of the chain; its start links back to chainIds[3] and its end is pinned to
        // the parent.
        type1Binding.switcherFour.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToEnd = chainIds[3]
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            marginStart = 0
            marginEnd = 0
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
        }

        // No view is referenced by the barrier in the full chain, unlike the fallback where it
        // spans the start group.
        type1Binding.barrier.setReferencedIds(intArrayOf())
    }

    /**
     * Used when any of E10–E13 is missing: switcherEight, One and Two pack from the start edge,
     * and Three and Four pack against the end edge, with gaps of m between neighbours.
     */
    private fun applyFallbackConstraints() {
        // Gap between neighbours, taken from 14 through dpToPx and truncated to an Int.
        val m = 14f.dpToPx(context).toInt()

        type1Binding.switcherEight.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToStart = ConstraintLayout.LayoutParams.UNSET
            marginStart = 0
            marginEnd = 0
            // A bias of 0 keeps this start group pressed to the start edge instead of centred.
            horizontalBias = 0f
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }

        // endToStart is set to UNSET so no link from the full chain survives and this view only
        // follows switcherEight.
        type1Binding.switcherOne.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToEnd = type1Binding.switcherEight.id
            endToStart = ConstraintLayout.LayoutParams.UNSET
            marginStart = m
            marginEnd = 0
        }

        type1Binding.switcherTwo.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToEnd = type1Binding.switcherOne.id
            endToStart = ConstraintLayout.LayoutParams.UNSET
            marginStart = m
            marginEnd = 0
        }

        // Hangs off the start of switcherFour, so the end group grows from the end edge toward the
        // start.
        type1Binding.switcherThree.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToEnd = ConstraintLayout.LayoutParams.UNSET
            endToStart = type1Binding.switcherFour.id
            marginStart = 0
            marginEnd = m
        }

        type1Binding.switcherFour.updateLayoutParams<ConstraintLayout.LayoutParams> {
            reset()
            startToEnd = ConstraintLayout.LayoutParams.UNSET
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            marginStart = 0
            marginEnd = 0
            // A bias of 1 keeps the end group pressed to the end edge.
            horizontalBias = 1f
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }

        // The barrier tracks the three views of the start group, so any view constrained to it
        // follows the edge of that group.
        type1Binding.barrier.setReferencedIds(
            intArrayOf(
                type1Binding.switcherEight.id,
                type1Binding.switcherOne.id,
                type1Binding.switcherTwo.id
            )
        )
    }


    /**
     * The isInitialized guard means a stub that was never shown is not inflated just to be hidden.
     */
    private fun hideType1Layout() {
        if (this::type1Binding.isInitialized) {
            type1Binding.root.visibility = View.GONE
            clearAndHide(type1Binding.switcherSeven)
            clearAndHide(type1Binding.switcherEight)
            clearAndHide(type1Binding.switcherOne)
            clearAndHide(type1Binding.switcherTwo)
            clearAndHide(type1Binding.switcherThree)
            clearAndHide(type1Binding.switcherFour)

            // switcherFive and switcherSix are cleared here as well because only bindType1Extras
            // shows them.
            clearAndHide(type1Binding.switcherFive)
            clearAndHide(type1Binding.switcherSix)
        }
    }

    private fun hideType2Layout() {
        if (this::type2Binding.isInitialized) {
            type2Binding.root.visibility = View.GONE
            clearAndHide(type2Binding.firstSwitcher)
            clearAndHide(type2Binding.secondSwitcher)
            clearAndHide(type2Binding.thirdSwitcher)
            clearAndHide(type2Binding.fourthSwitcher)
        }
    }

    private fun hideAllBindings() {
        hideType1Layout()
        hideType2Layout()
    }

    /**
     * A ViewStub can be inflated only once, since it removes itself from its parent; the guard
     * keeps later rebuilds on the first binding.
     */
    private fun ensureType1Binding() {
        if (!this::type1Binding.isInitialized) {
            val view = binding.firstStub.inflate()
            type1Binding = CrossFadeBinding.bind(view)
        }
    }

    private fun ensureType2Binding() {
        if (!this::type2Binding.isInitialized) {
            val view = binding.secondStub.inflate()
            type2Binding = CrossFadeSwitcherBinding.bind(view)
        }
    }

    /**
     * The root is made visible before the other layout is hidden, and the children are bound last.
     */
    private fun showType1(components: ButtonComponents) {
        ensureType1Binding()
        type1Binding.root.visibility = View.VISIBLE
        hideType2Layout()
        updateTypeOneView(components)
    }

    private fun showType2(components: ButtonComponents) {
        ensureType2Binding()
        type2Binding.root.visibility = View.VISIBLE
        hideType1Layout()
        bindType2Components(components)
    }

    /**
     * A visible E9 takes priority: the full switcher row is bound even if E14 or E15 are also
     * visible; those two are used only without a visible E9.
     */
    private fun updateTypeOneView(components: ButtonComponents) {
        when {
            components.e9s?.isVisible() == true -> updateType1Components(components)

            components.let { it.e14?.isVisible() == true || it.e15?.isVisible() == true } -> bindType1Extras(
                components
            )

            else -> {
                type1Binding.root.children.forEach { clearAndHide(it) }
                Logger2.printE(tag, "No valid Type1 components found")
            }
        }
    }

    /**
     * Hides the row views first so only the capsule switchers remain; a null E14 or E15 clears its
     * switcher.
     */
    private fun bindType1Extras(components: ButtonComponents) {
        hideType1Views()

        components.e14?.let {
            bindCapsuleSwitcher(type1Binding.switcherFive, it)
        } ?: clearAndHide(type1Binding.switcherFive)
        components.e15?.let {
            bindCapsuleSwitcher(type1Binding.switcherSix, it)
        } ?: clearAndHide(type1Binding.switcherSix)
    }

    /**
     * Order matters: the E8/E13 flags are settled and constraints chosen before bindAllComponents
     * binds each switcher.
     */
    private fun updateType1Components(components: ButtonComponents) {
        type1Binding.switcherFive.visibility = View.GONE
        type1Binding.switcherSix.visibility = View.GONE

        updateComponentFlags(components)
        chooseType1Layout(components)
        bindAllComponents(components)
    }

    /**
     * Maps slots to views: E9 to switcherEight, E10 to One, E11 to Two, E12 to Three, E13 to Four
     * and E8 to switcherSeven; a null slot clears and hides its view.
     */
    private fun bindAllComponents(components: ButtonComponents) {
        with(type1Binding) {
            components.e9s?.let {
                updateESwitcherComponent(switcherEight, it)
            } ?: clearAndHide(switcherEight)

            components.e10s?.let {
                updateESwitcherComponent(switcherOne, it)
            } ?: clearAndHide(switcherOne)

            components.e11?.let {
                updateESwitcherComponent(switcherTwo, it)
            } ?: clearAndHide(switcherTwo)

            components.e12?.let {
                updateESwitcherComponent(switcherThree, it)
            } ?: clearAndHide(switcherThree)

            components.e13s?.let {
                updateESwitcherComponent(switcherFour, it)
            } ?: clearAndHide(switcherFour)

            // A null E8 clears and hides the view.
            components.e8s?.let {
                // A hidden E8 only sets the view GONE without clearing its tag, unlike the null
                // case.
                val v = if (it.isVisible()) View.VISIBLE else View.GONE
                switcherSeven.visibility = v
                if (it.isVisible()) {
                    updateESwitcherComponent(switcherSeven, it)
                }
            } ?: clearAndHide(switcherSeven)
        }
    }

    /**
     * Same slot-to-view pattern as layout one, but only E10–E13 appear here and each goes through
     * bindSwitcherComponent.
     */
    private fun bindType2Components(components: ButtonComponents) {
        components.e10s?.let {
            bindSwitcherComponent(type2Binding.firstSwitcher, it)
        } ?: clearAndHide(type2Binding.firstSwitcher)

        components.e11?.let {
            bindSwitcherComponent(type2Binding.secondSwitcher, it)
        } ?: clearAndHide(type2Binding.secondSwitcher)

        components.e12?.let {
            bindSwitcherComponent(type2Binding.thirdSwitcher, it)
        } ?: clearAndHide(type2Binding.thirdSwitcher)

        components.e13s?.let {
            bindSwitcherComponent(type2Binding.fourthSwitcher, it)
        } ?: clearAndHide(type2Binding.fourthSwitcher)
    }

    /**
     * All four of E10–E13 must be non-null and visible for the full chain; for example, with E12
     * hidden the fallback with two packed groups is used.
     */
    private fun chooseType1Layout(components: ButtonComponents) {
        val isAllCVisible = components.e10s?.isVisible() == true
                && components.e11?.isVisible() == true
                && components.e12?.isVisible() == true
                && components.e13s?.isVisible() == true

        if (isAllCVisible) {
            applyType1Constraints()
        } else {
            applyFallbackConstraints()
        }
    }

    /**
     * Entry point for each rebuild: record the components, classify, resolve the layout, then show
     * or hide bindings.
     */
    override fun buildLayout(
        component: List<BaseComponent>, components: SparseArray<BaseComponent>
    ) {
        Logger2.debug(tag) { "[${engine.cardId}] updateView" }
        allComponents = components
        // Animation is allowed only when the first component reports a first load; an empty list
        // gives false.
        canStartAnimation = (
            component.firstOrNull()?.isFirstLoad ?: false
        )
        val buttonComponents = classifyComponents(component)
        val layoutType = resolveLayoutType(buttonComponents)
        Logger2.debug(tag) { "layoutType: $layoutType" }
        when (layoutType) {
            LayoutType.TYPE1 -> showType1(buttonComponents)
            LayoutType.TYPE2 -> showType2(buttonComponents)
            LayoutType.NONE -> hideAllBindings()
        }
    }

    /**
     * Layout one wins whenever E9, E14 or E15 is visible; only without those does a visible E10
     * select layout two. For example, E9 null, E14 hidden and E10 visible gives layout two;
     * nothing visible gives none.
     */
    private fun resolveLayoutType(components: ButtonComponents): LayoutType {
        val hasType1 = components.e9s?.isVisible() == true
                || components.e14?.isVisible() == true
                || components.e15?.isVisible() == true

        val hasType2 = components.e10s?.isVisible() == true

        return when {
            hasType1 -> LayoutType.TYPE1
            hasType2 -> LayoutType.TYPE2
            else -> LayoutType.NONE
        }
    }

    /**
     * For E9–E13 the first visible component of each level is kept and the rest are ignored; for
     * E8, E14 and E15 the last one in the list wins, and a component that is not a ButtonComponent
     * sets that slot to null.
     */
    private fun classifyComponents(components: List<BaseComponent>): ButtonComponents {
        val e9Components = mutableListOf<BaseComponent>()
        val e10Components = mutableListOf<BaseComponent>()
        val e11Components = mutableListOf<BaseComponent>()
        val e12Components = mutableListOf<BaseComponent>()
        val e13Components = mutableListOf<BaseComponent>()
        var e8 = null as ButtonComponent?
        var e14 = null as ButtonComponent?
        var e15 = null as ButtonComponent?

        components.forEach {
            // Components whose level matches none of these strings are dropped.
            when (it.level) {
                "E9" -> e9Components.add(it)
                "E10" -> e10Components.add(it)
                "E11" -> e11Components.add(it)
                "E12" -> e12Components.add(it)
                "E13" -> e13Components.add(it)
                "E8" -> e8 = it as? ButtonComponent
                "E14" -> e14 = it as? ButtonComponent
                "E15" -> e15 = it as? ButtonComponent
            }
        }
        // Yields null when a level has no visible component, which the binders treat as
        // clear-and-hide.
        val e9Component = e9Components.firstOrNull { it.isVisible() }
        val e10Component = e10Components.firstOrNull { it.isVisible() }
        val e11Component = e11Components.firstOrNull { it.isVisible() }
        val e12Component = e12Components.firstOrNull { it.isVisible() }
        val e13Component = e13Components.firstOrNull { it.isVisible() }

        return ButtonComponents(
            e8s = e8,
            e9s = e9Component,
            e10s = e10Component,
            e11 = e11Component,
            e12 = e12Component,
            e13s = e13Component,
            e14 = e14,
            e15 = e15
        )
    }

    /**
     * Passes zero gaps under the same key that buildCapsuleBundle uses, so layout two switchers
     * bind with no gaps.
     */
    private fun bindSwitcherComponent(
        switcher: CrossFadeViewSwitcher, component: BaseComponent
    ) {
        updateESwitcherComponent(
            switcher,
            component,
            arguments = bundleOf(
                "EXTRA_KEY_CAPSULE__GAPS" to intArrayOf(0, 0, 0)
            )
        )
    }

    /**
     * Invisible components only set the view GONE; the bundle is built and bound only for a
     * visible one.
     */
    private fun bindCapsuleSwitcher(
        switcher: CrossFadeViewSwitcher, component: ButtonComponent
    ) {
        if (component.isVisible()) {
            val bundle = buildCapsuleBundle(component)
            switcher.visibility = View.VISIBLE
            updateESwitcherComponent(switcher, component, arguments = bundle)
        } else {
            switcher.visibility = View.GONE
        }
    }

    /**
     * Inflates the outer binding only on the first call; later calls rebuild the same root.
     */
    override fun buildView(
        component: List<BaseComponent>, components: SparseArray<BaseComponent>
    ): View {
        if (!this::binding.isInitialized) {
            binding = ViewStubBinding.inflate(LayoutInflater.from(context))
        }
        // The layout is built before bindRootView so the root passed on already holds the current
        // children.
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    /**
     * trailingOffset, run through pxToDp and truncated, replaces the base padding when set;
     * otherwise the base value is returned.
     */
    override fun getDefaultRootPadding(): Int {
        val offset = trailingOffset
        return if (offset != null) {
            offset.pxToDp(context).toInt()
        } else {
            super.getDefaultRootPadding()
        }
    }

    /**
     * Marks this module as aligned to the trailing side.
     */
    override fun getAlignment(): Alignment = Alignment.Trailing

    companion object
}
