/*
 * Shows a group component as a background with an optional stroked border, plus either a
 * first-level view with text, a second-level view alone, the text alone, or nothing. bind applies
 * the background first and then picks the indicators from the group's children. Which child types
 * count depends on the group type, G1 to G4, and whether those children are ready decides which
 * views show. Each call resets the visibility of every inner view from the DivComponent it is
 * given, and the Controller does the actual image, level and text binding.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.ModularBase.Controller
import app.ui.base.pxToDp
import app.card.LayoutRes
import app.card.TextStyles
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.TextComponent
import app.ui.binding.LevelIndicatorBinding

class DivGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Wraps the views inflated in init, and every later update goes through it.
     */
    private val binding: LevelIndicatorBinding

    init {
        // Inflating with this as the root attaches the layout's views directly to this
        // ConstraintLayout, which is what lets LevelIndicatorBinding.bind find them on the next
        // line.
        LayoutInflater.from(context).inflate(LayoutRes.divGroupView, this)
        binding = LevelIndicatorBinding.bind(this)
    }

    /**
     * Collects the matching D-type children and one C-type text child, then chooses one of four
     * states. Example: a G2 group with D3 (not ready), D3 (ready) and C5 (a ready TextComponent)
     * shows firstLevelView bound to the second D3, plus the switcher text. With no ready D3 it
     * shows only the switcher, and with neither it hides the whole view.
     */
    private fun updateGroupVisibility(component: DivComponent, controller: Controller) {
        val componentDList = mutableListOf<Component>()
        var componentC: TextComponent? = null
        // 按分组类型收集对应的D类组件和C类文本组件
        component.childNodes.forEach {
            // The group type is checked for each child, so a group whose type is not G1 to G4
            // collects nothing and ends up GONE.
            when (component.type) {
                "G1" -> {
                    if (it.type == "D2") {
                        componentDList.add(it)
                    }
                    // If several children have the C type, the last one wins, and a non-text child
                    // with that type clears an earlier match.
                    if (it.type == "C4") {
                        if (it is TextComponent) {
                            componentC = it
                        } else componentC = null
                    }
                }

                "G2" -> {
                    if (it.type == "D3") {
                        componentDList.add(it)
                    }
                    if (it.type == "C5") {
                        if (it is TextComponent) {
                            componentC = it
                        } else componentC = null
                    }
                }

                "G3" -> {
                    if (it.type == "D4") {
                        componentDList.add(it)
                    }
                    if (it.type == "C6") {
                        if (it is TextComponent) {
                            componentC = it
                        } else componentC = null
                    }
                }

                "G4" -> {
                    if (it.type == "D5") {
                        componentDList.add(it)
                    }
                    if (it.type == "C7") {
                        if (it is TextComponent) {
                            componentC = it
                        } else componentC = null
                    }
                }
            }
        }
        // find returns the first ready D child, so any single ready one is enough.
        // firstLevelVisible is true only when one was found and is null otherwise.
        val firstLevelComponentD: Component? = componentDList.find { it.isReady }
        val firstLevelVisible = firstLevelComponentD?.isReady
        val secondLevelVisible = componentC?.isReady
        // Both are ready, so the compact first-level view with fixed square circles is shown
        // beside the text, and the wide second-level view is hidden.
        if (firstLevelVisible == true && secondLevelVisible == true) {
            visibility = VISIBLE
            binding.secondLevelView.visibility = GONE
            binding.firstLevelView.visibility = VISIBLE
            binding.switcher.visibility = VISIBLE

            val circleSize = pxToDp(12, context).toInt()
            val radius = pxToDp(2, context).toInt()
            val componentInfo = LevelDView.ComponentInfo(height = circleSize, width = circleSize, radius = radius)
            controller.bindLevelDView(binding.firstLevelView, firstLevelComponentD, componentInfo)
            componentC?.let {
                val span = ViewStyleUtils.buildTextSpan(it, it.type)
                controller.bindTextComponent(
                    binding.switcher, span!!,
                    TextStyles.messageStyle,
                    false,
                    ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral",
                        controller.engine)
                )
            }
        } else if (firstLevelVisible == true) {
            // Only a D child is ready, so the level is drawn in secondLevelView with a fixed
            // height and a minWidth and maxWidth instead of one square size.
            visibility = VISIBLE
            binding.secondLevelView.visibility = VISIBLE
            binding.firstLevelView.visibility = GONE
            binding.switcher.visibility = GONE

            val circleHeight = pxToDp(16, context).toInt()
            val circleMinWidth = pxToDp(10, context).toInt()
            val circleMaxWidth = pxToDp(36, context).toInt()
            val radius = pxToDp(2, context).toInt()
            val componentInfo = LevelDView.ComponentInfo(height = circleHeight,
                minWidth = circleMinWidth, maxWidth = circleMaxWidth, radius = radius)
            controller.bindLevelDView(binding.secondLevelView, firstLevelComponentD, componentInfo)
        } else if (secondLevelVisible == true) {
            // Only the text child is ready, so both level views are hidden and the text is styled
            // the same as in the combined state.
            visibility = VISIBLE
            binding.secondLevelView.visibility = GONE
            binding.firstLevelView.visibility = GONE
            binding.switcher.visibility = VISIBLE
            componentC?.let {
                val span = ViewStyleUtils.buildTextSpan(it, it.type)
                controller.bindTextComponent(
                    binding.switcher, span!!, TextStyles.messageStyle, false,
                    ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral",
                        controller.engine)
                )
            }
        } else {
            // Nothing is ready, so the whole group collapses, including the background that bind
            // applied just before.
            visibility = GONE
        }
    }

    /**
     * Picks one inner background source in priority order: image, then gradient, then a non-zero
     * color. A bgColor of 0 counts as no background and hides firstImage. innerBackgroundVisible
     * records whether any source was applied, for the margin decision below.
     */
    private fun updateBackground(component: DivComponent, controller: Controller) {
        var innerBackgroundVisible = false
        if (!component.bgImage.isNullOrEmpty()) {
            binding.firstImage.visibility = VISIBLE
            controller.primaryController.loadImage(binding.firstImage, component.bgImage)
            innerBackgroundVisible = true
        } else if (component.bgGradientDrawable != null) {
            binding.firstImage.visibility = VISIBLE
            binding.firstImage.background = component.bgGradientDrawable
            innerBackgroundVisible = true
        } else if (component.bgColor == 0) {
            binding.firstImage.visibility = GONE
        } else {
            binding.firstImage.visibility = VISIBLE
            binding.firstImage.setBackgroundColor(component.bgColor)
            innerBackgroundVisible = true
        }
        binding.secondImage.visibility =
            if (component.showBorder) VISIBLE else GONE

        var borderColorVisible = false
        val borderColor = ViewStyleUtils.parseColor(component.borderColor, context)
        // A parsed color of 0, or a border view without a background, leaves the existing stroke
        // untouched.
        if (borderColor != 0) {
            val borderDrawable = binding.secondImage.background
            if (borderDrawable != null) {
                // mutate gives this view its own drawable state, so setting the stroke does not
                // change other views that share the same drawable resource.
                val mutatedDrawable = borderDrawable.mutate()
                val gradientDrawable = mutatedDrawable as GradientDrawable
                gradientDrawable.setStroke(pxToDp(1, context).toInt(), borderColor)
                borderColorVisible = true
            }
        }

        // 背景和描边同时显示时，背景四周留出1px边距
        val margin = if (innerBackgroundVisible && borderColorVisible) 1 else 0
        run {
            val layoutParams = binding.firstImage.layoutParams as ViewGroup.MarginLayoutParams
            // These are raw pixels, not dp, so the background stays inside a 1-pixel stroke. The
            // margins go back to 0 on binds that do not show both.
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            layoutParams.topMargin = margin
            layoutParams.bottomMargin = margin
            binding.firstImage.layoutParams = layoutParams
        }
    }

    /**
     * The background must come before the indicators, because the second step may hide the whole
     * view, background included.
     */
    fun bind(groupComponent: DivComponent, controller: Controller) {
        updateBackground(groupComponent, controller)
        updateGroupVisibility(groupComponent, controller)
    }

    companion object
}
