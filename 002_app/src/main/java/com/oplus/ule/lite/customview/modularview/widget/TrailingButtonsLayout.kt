/*
 * Lays out a card's trailing zone from a list of components. bindComponents sorts components by
 * their level string and takes the first shown entry of each list. It then picks exactly one
 * scenario, checked in fixed priority order: E4, E1, D, D18, C20 text, G7, then B5/B6/D27/D28,
 * with an empty fallback. Each scenario sets unused views GONE, rewires the ConstraintLayout
 * params of the views it keeps, and hands content to StuffCallback. Views are only positioned,
 * never filled, until setStuffCallback has been called. Finally the layout re-constrains itself to
 * its parent, leaving the bottom free only for D18 and G7.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.IdRes
import app.card.LayoutRes
import app.card.TextStyles
import app.card.ViewStyleUtils
import app.display.ThreadUtils2
import app.display.setStringTag
import app.ui.base.isFoldDevice
import app.ui.base.pxToDp

import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.SpanComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.WidgetComponent
import com.oplus.ule.lite.customview.MonoSpacedTextView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

import kotlin.jvm.JvmOverloads

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * Trailing zone layout
 *
 * Handles D, E1s/E2/E3, E4, C20, D18, D27, D28, B5, B6, G7 and their visibility combinations.
 * Uses ConstraintLayout internally with adjacent constraints for dynamic adaptation.
 *
 * Internally uses CrossFadeViewSwitcher for smooth transitions.
 */
class TrailingButtonsLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {


  /**
   * Keys of the Bundle sent with the E4 capsule to stuffESwitcherComponent. Both values are Ints
   * produced through pxToDp: the max is 84 or 49 and the min is always 46.
   */
  companion object {
        const val EXTRA_KEY_CAPSULE_MAX_WIDTH = "EXTRA_KEY_CAPSULE_MAX_WIDTH"
        const val EXTRA_KEY_CAPSULE_MIN_WIDTH = "EXTRA_KEY_CAPSULE_MIN_WIDTH"
  }

  // --- Views ---

  private val firstSwitcher: CrossFadeViewSwitcher
  /**
   * The four cross-fade switchers host the E buttons. first, second and third carry E1, E2 and E3,
   * and endSwitcher carries the E4 capsule.
   */
  private val secondSwitcher: CrossFadeViewSwitcher
  private val thirdSwitcher: CrossFadeViewSwitcher
  private val endSwitcher: CrossFadeViewSwitcher

  /**
   * The fade switchers and containers serve one scenario each. iconSwitcher holds D and
   * textContainer holds C20, with labelSwitcher or labelView inside it. badgeSwitcher holds D18,
   * and badgeContainer holds G7 through spanSwitcher and spanText. endContainer holds D27/B5 and
   * rightContainer holds D28/B6.
   */
  private val iconSwitcher: FadeViewSwitcher
  private val textContainer: ViewGroup
  private val labelSwitcher: FadeViewSwitcher
  private val labelView: TextView
  private val badgeSwitcher: FadeViewSwitcher
  private val badgeContainer: ViewGroup
  private val spanSwitcher: FadeViewSwitcher
  private val spanText: MonoSpacedTextView
  private val endContainer: ViewGroup
  private val endSwitcher2: FadeViewSwitcher
  private val endText: TextView
  private val rightContainer: ViewGroup
  private val rightSwitcher: FadeViewSwitcher
  private val rightText: TextView

  // --- Callbacks ---

  interface StuffCallback {
    /**
     * This class only picks the target switcher and its geometry; the callback does all content
     * binding. The four Ints are passed exactly as each scenario lists them.
     */
    fun bindSwitcher(
      switcher: FadeViewSwitcher,
      component: Component?,
      paddingLeft: Int,
      paddingTop: Int,
      paddingRight: Int,
      paddingBottom: Int,
    )

    fun bindStyledSwitcher(
      switcher: FadeViewSwitcher,
      component: Component?,
      viewStyle: Int,
    )

    /**
     * Used only for the E1–E4 cross-fade switchers. Only the E4 call passes a bundle, which
     * carries the capsule width keys. The tag is a fixed caller label such as
     * "TrailingButtonsLayout E2".
     */
    fun stuffESwitcherComponent(
      switcher: CrossFadeViewSwitcher,
      component: Component?,
      enableAnimation: Boolean = true,
      bundle: Bundle? = null,
      tag: String = "",
    )

    /**
     * The default body does nothing, so implementers may skip it. bindLabel calls it after the
     * text has been set.
     */
    fun applyLevel(
      view: View,
      level: String,
    ) {
    }
  }

  /**
   * Every call goes through ?., so while this is null each bind is skipped silently, but hiding
   * and constraints still apply.
   */
  private var stuffCallback: StuffCallback? = null
  /**
   * Scenario A writes the bound value of each E1/E2/E3 here, keyed by level. Nothing in this class
   * removes entries, so earlier values remain.
   */
  private val componentValues = mutableMapOf<String, String>()

  //target height of D
  var dHeight: Int? = null

  /**
   * Replaces any earlier callback. Set it before bindComponents, or the first bind shows no
   * content.
   */
  fun setStuffCallback(callback: StuffCallback) {
    stuffCallback = callback
  }

  // --- Initialization ---

  init {
    // Inflates straight into this layout so the lookups below find the children. requireViewById
    // throws if any id is missing from the layout resource.
    inflate(context, LayoutRes.trailing_buttons_layout, this)
    // Lets children and their animations draw outside this layout's bounds and padding.
    clipChildren = false
    clipToPadding = false

    firstSwitcher = requireViewById<CrossFadeViewSwitcher>(IdRes.first_switcher)
    secondSwitcher = requireViewById<CrossFadeViewSwitcher>(IdRes.second_switcher)
    thirdSwitcher = requireViewById<CrossFadeViewSwitcher>(IdRes.third_switcher)
    endSwitcher = requireViewById<CrossFadeViewSwitcher>(IdRes.end_switcher)

    iconSwitcher = requireViewById<FadeViewSwitcher>(IdRes.icon_switcher)
    textContainer = requireViewById<ViewGroup>(IdRes.text_container)
    labelSwitcher = requireViewById<FadeViewSwitcher>(IdRes.label_switcher)
    labelView = requireViewById<TextView>(IdRes.label_view)
    badgeSwitcher = requireViewById<FadeViewSwitcher>(IdRes.badge_switcher)
    badgeContainer = requireViewById<ViewGroup>(IdRes.badge_container)
    spanSwitcher = requireViewById<FadeViewSwitcher>(IdRes.span_switcher)
    spanText = requireViewById<MonoSpacedTextView>(IdRes.span_text)
    endContainer = requireViewById<ViewGroup>(IdRes.end_container)
    endSwitcher2 = requireViewById<FadeViewSwitcher>(IdRes.end_switcher2)
    endText = requireViewById<TextView>(IdRes.end_text)
    rightContainer = requireViewById<ViewGroup>(IdRes.right_container)
    rightSwitcher = requireViewById<FadeViewSwitcher>(IdRes.right_switcher)
    rightText = requireViewById<TextView>(IdRes.right_text)
  }

  // --- Private Helpers ---

  /**
   * Clear the state tag of the given view and run its hide animation on the UI thread.
   */
  private fun hideAfterLayout(view: View) {
    // The tag is cleared at once, while the hide animation runs through ThreadUtils2.runOnUI. A
    // view passed here is faded out rather than cut.
    view.setStringTag(IdRes.state_tag, "")
    ThreadUtils2.runOnUI {
      runHideAnimation(view)
    }
  }

  /**
   * Run hide animation on a view.
   */
  private fun runHideAnimation(view: View) {
    // A new AnimationController is created on every call.
    AnimationController(context).hideNormal(view)
  }


  /**
   * Returns 0 when there is no engine or night mode is off. Callers read 0 as "keep the current
   * color", so in day mode the style's color stays.
   */
  private fun resolveThemeColor(engine: CardEngine?, colorName: String): Int {
    if (engine != null && engine.isNightMode) {
      return ViewStyleUtils.parseColorWithContext(colorName, engine.context, true)
    }
    return 0
  }

  /**
   * Hides at once with no animation and clears the same state tag that hideAfterLayout clears.
   */
  private fun hideView(view: View) {
    view.visibility = View.GONE
    view.setStringTag(IdRes.state_tag, "")
  }

  /**
   * Clears the horizontal constraints and margins but pins top and bottom to the parent, which
   * centers the view vertically. It mutates the existing params, so callers must assign them back
   * for the change to take effect. The cast needs the view to be a direct ConstraintLayout child.
   */
  private fun resetConstraints(view: View): LayoutParams {
    val lp = view.layoutParams as LayoutParams
    lp.startToStart = LayoutParams.UNSET
    lp.endToEnd = LayoutParams.UNSET
    lp.topToTop = LayoutParams.PARENT_ID
    lp.bottomToBottom = LayoutParams.PARENT_ID
    lp.startToEnd = LayoutParams.UNSET
    lp.endToStart = LayoutParams.UNSET
    lp.marginStart = 0
    lp.marginEnd = 0
    return lp
  }

  /**
   * Gives 52 for a widget with isButtonLayout and 42 for anything else. Scenario CD uses it when D
   * is not an image.
   */
  private fun componentHeight(comp: Component): Int {
    return if (comp is WidgetComponent && comp.isButtonLayout) 52 else 42
  }

  /**
   * Bind text content to a TextView, applying per-component styles (fontSize, color, fontWeight).
   */
  private fun bindLabel(textView: TextView, textComponent: TextComponent, viewStyle: Int) {
    // The style is applied first so that the component's overrides win. fontSize is read as sp, a
    // textColor of 0 means unset, and a positive fontWeight sets the variable-font axis: 600 gives
    // "'wght' 600".
    textView.isSingleLine = true
    textView.setTextAppearance(viewStyle)
    // Component fontSize overrides the style's text size when set
    textComponent.fontSize?.let { sizeSp ->
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
    }
    if (textComponent.textColor != 0) {
      textView.setTextColor(textComponent.textColor)
    }
    if (textComponent.fontWeight > 0) {
      textView.fontVariationSettings = "'wght' ${textComponent.fontWeight}"
    }
    // charSequence is preferred over value. The text is wrapped with a NORMAL StyleSpan over its
    // whole length before it is set.
    val content = textComponent.charSequence ?: textComponent.value ?: ""
    val spanText = SpannableStringBuilder(content)
    spanText.setSpan(StyleSpan(Typeface.NORMAL), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.setText(spanText, TextView.BufferType.SPANNABLE)
    stuffCallback?.applyLevel(textView, textComponent.level)
  }

  // --- Public API ---

  fun bindComponents(components: List<Component>, engine: CardEngine? = null) {
    // Collect components by level
    val e1s = mutableListOf<Component>()
    // Level lists keep every matching component in input order, and a selection step below chooses
    // among them.
    val e2s = mutableListOf<Component>()
    val e3s = mutableListOf<Component>()
    val ds = mutableListOf<Component>()
    val d18s = mutableListOf<Component>()
    val d27s = mutableListOf<Component>()
    val d28s = mutableListOf<Component>()
    // Single slots keep the last match. With as?, a later component of the wrong type overwrites
    // an earlier valid one with null.
    var b5: TextComponent? = null
    var b6: TextComponent? = null
    var e4Comp: ButtonComponent? = null
    var c20Comp: Component? = null
    var g7Comp: DivComponent? = null

    // Levels are matched as exact, case-sensitive strings; any other level is ignored.
    for (comp in components) {
      when (comp.level) {
        "D" -> ds.add(comp)
        "E1" -> e1s.add(comp)
        "E2" -> e2s.add(comp)
        "E3" -> e3s.add(comp)
        "E4" -> e4Comp = comp as? ButtonComponent
        "C20" -> c20Comp = comp
        "D18" -> d18s.add(comp)
        "D27" -> d27s.add(comp)
        "D28" -> d28s.add(comp)
        "B5" -> b5 = comp as? TextComponent
        "B6" -> b6 = comp as? TextComponent
        "G7" -> g7Comp = comp as? DivComponent
        else -> {}
      }
    }

    // First shown component of each level
    val e1Comp = e1s.firstOrNull { it.isShown }
    // Hidden entries are skipped, so a shown second E2 is used when the first one is hidden. The
    // result is null when none is shown.
    val e2Comp = e2s.firstOrNull { it.isShown }
    val e3Comp = e3s.firstOrNull { it.isShown }
    val dCompVisible = ds.firstOrNull { it.isShown }
    val d18Visible = d18s.firstOrNull { it.isShown }
    val d27Visible = d27s.firstOrNull { it.isShown }
    val d28Visible = d28s.firstOrNull { it.isShown }

    // Layout reset
    setPaddingRelative(8.pxToDp(context).toInt(), 0, 0, 0)
    // The gap put between adjacent E switchers and the capsule, as marginEnd.
    val hPadding = 14.pxToDp(context).toInt()
    42f.pxToDp(context)

    // Set by the scenarios that leave the bottom of this layout unconstrained
    var detachBottom = false

    // The first true branch wins and the rest are not looked at. For example, with E4 and D both
    // shown, only the E4 path runs and iconSwitcher is left untouched.
    when {
      // ===== Scenario 0: E4 mode - Capsule priority =====
      e4Comp?.isShown == true -> {
        // The capsule can share the row with at most one E button, chosen in the order E1, E2, E3.
        hideView(iconSwitcher)
        hideView(badgeSwitcher)
        hideView(badgeContainer)
        hideView(textContainer)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)

        // With E1 the button sits at the parent end and the capsule to its start. In the E2 and E3
        // branches this is mirrored: the capsule sits at the end and the button to its start. The
        // capsule is 42dp high via dpToPx in each case.
        if (e1Comp?.isShown == true) {
          // E1 at the end, capsule to its start
          hideView(secondSwitcher)
          hideView(thirdSwitcher)
          val lp1 = resetConstraints(firstSwitcher)
          lp1.endToEnd = LayoutParams.PARENT_ID
          firstSwitcher.layoutParams = lp1
          val lp2 = resetConstraints(endSwitcher)
          lp2.endToStart = firstSwitcher.id
          lp2.marginEnd = hPadding
          lp2.height = ViewStyleUtils.dpToPx(context, 42f).toInt()
          endSwitcher.layoutParams = lp2
          stuffCallback?.stuffESwitcherComponent(firstSwitcher, e1Comp, true, null, "TrailingButtonsLayout E1s")
        } else if (e2Comp?.isShown == true) {
          hideView(firstSwitcher)
          hideView(thirdSwitcher)
          val lp1 = resetConstraints(endSwitcher)
          lp1.endToEnd = LayoutParams.PARENT_ID
          lp1.height = ViewStyleUtils.dpToPx(context, 42f).toInt()
          endSwitcher.layoutParams = lp1
          val lp2 = resetConstraints(secondSwitcher)
          lp2.endToStart = endSwitcher.id
          lp2.marginEnd = hPadding
          secondSwitcher.layoutParams = lp2
          stuffCallback?.stuffESwitcherComponent(secondSwitcher, e2Comp, true, null, "TrailingButtonsLayout E2")
        } else if (e3Comp?.isShown == true) {
          hideView(firstSwitcher)
          hideView(secondSwitcher)
          val lp1 = resetConstraints(endSwitcher)
          lp1.endToEnd = LayoutParams.PARENT_ID
          lp1.height = ViewStyleUtils.dpToPx(context, 42f).toInt()
          endSwitcher.layoutParams = lp1
          val lp2 = resetConstraints(thirdSwitcher)
          lp2.endToStart = endSwitcher.id
          lp2.marginEnd = hPadding
          thirdSwitcher.layoutParams = lp2
          stuffCallback?.stuffESwitcherComponent(thirdSwitcher, e3Comp, true, null, "TrailingButtonsLayout E3")
        } else {
          // No E buttons: capsule alone at the end, 34dp high
          hideView(firstSwitcher)
          hideView(secondSwitcher)
          hideView(thirdSwitcher)
          val lp = resetConstraints(endSwitcher)
          lp.endToEnd = LayoutParams.PARENT_ID
          lp.height = ViewStyleUtils.dpToPx(context, 34f).toInt()
          endSwitcher.layoutParams = lp
        }

        // Capsule width bounds
        val maxWidth = if (isFoldDevice()) {
          84.pxToDp(context)
        } else {
          if (e1Comp?.isShown == true ||
            e2Comp?.isShown == true ||
            e3Comp?.isShown == true
          ) {
            49.pxToDp(context)
          } else {
            84.pxToDp(context)
          }
        }.toInt()
        val bundle = bundleOf(
          EXTRA_KEY_CAPSULE_MAX_WIDTH to maxWidth,
          EXTRA_KEY_CAPSULE_MIN_WIDTH to 46.pxToDp(context).toInt(),
        )
        // The capsule is bound after the E button branch above has set its constraints and height.
        stuffCallback?.stuffESwitcherComponent(endSwitcher, e4Comp, true, bundle, "TrailingButtonsLayout E4")
        endSwitcher.applyGravityToChildren()
      }

      // The chain is built from the end: E1 at the parent end, E2 to its start, and E3 to E2's
      // start. When E2 is absent, E3 attaches straight to E1. Params for the second and third
      // switchers are assigned only when they are shown.
      e1Comp?.isShown == true -> {
        // Scenario A: E1 priority
        hideView(textContainer)
        hideView(endSwitcher)
        hideView(iconSwitcher)
        hideView(badgeSwitcher)
        hideView(badgeContainer)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)

        val lp = resetConstraints(firstSwitcher)
        lp.endToEnd = LayoutParams.PARENT_ID

        if (e2Comp?.isShown == true) {
          val lp2 = resetConstraints(secondSwitcher)
          lp2.endToStart = firstSwitcher.id
          lp2.marginEnd = hPadding

          if (e3Comp?.isShown == true) {
            val lp3 = resetConstraints(thirdSwitcher)
            lp3.endToStart = secondSwitcher.id
            lp3.marginEnd = hPadding
            thirdSwitcher.layoutParams = lp3
          }
          secondSwitcher.layoutParams = lp2
        } else if (e3Comp?.isShown == true) {
          val lp3 = resetConstraints(thirdSwitcher)
          lp3.endToStart = firstSwitcher.id
          lp3.marginEnd = hPadding
          thirdSwitcher.layoutParams = lp3
        }

        firstSwitcher.layoutParams = lp
        componentValues[e1Comp.level] = e1Comp.value

        stuffCallback?.stuffESwitcherComponent(firstSwitcher, e1Comp, true, null, "TrailingButtonsLayout E1s")

        // A switcher whose component is not shown goes GONE at once, with no fade.
        if (e2Comp?.isShown == true) {
          componentValues[e2Comp.level] = e2Comp.value
          stuffCallback?.stuffESwitcherComponent(secondSwitcher, e2Comp, true, null, "TrailingButtonsLayout E2")
        } else {
          hideView(secondSwitcher)
        }

        if (e3Comp?.isShown == true) {
          componentValues[e3Comp.level] = e3Comp.value
          stuffCallback?.stuffESwitcherComponent(thirdSwitcher, e3Comp, true, null, "TrailingButtonsLayout E3")
        } else {
          hideView(thirdSwitcher)
        }
      }

      // D sits alone in iconSwitcher at the parent end. Unlike other scenarios, the badge and text
      // views are cut here without any fade.
      dCompVisible != null -> {
        // Scenario CD: only D
        hideView(firstSwitcher)
        hideView(secondSwitcher)
        hideView(thirdSwitcher)
        hideView(textContainer)
        hideView(endSwitcher)
        hideView(badgeSwitcher)
        hideView(badgeContainer)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)

        val lp = resetConstraints(iconSwitcher)
        lp.endToEnd = LayoutParams.PARENT_ID
        iconSwitcher.layoutParams = lp

        // With dHeight null and an image, the values are 60, 60 and 72, so the call gets 60, 72,
        // 60, 8. A button-layout widget gets 52, 52, 52, 8. With dHeight = 50, the call gets 42,
        // 86, 50, 8.
        val actualH = dHeight ?: if (dCompVisible is ImageComponent) 60 else componentHeight(dCompVisible)
        val paddingVertical = if (dHeight == null) {
          if (dCompVisible is ImageComponent) 60 else componentHeight(dCompVisible)
        } else 42
        val paddingHorizontal = if (dHeight == null) {
          if (dCompVisible is ImageComponent) 72 else componentHeight(dCompVisible)
        } else 86
        stuffCallback?.bindSwitcher(
          iconSwitcher, dCompVisible,
          paddingVertical,
          paddingHorizontal,
          actualH,
          8
        )
      }

      // Scenario J: only D18 (badge)
      d18Visible != null -> {
        // D18 goes into badgeSwitcher with 24, 24, 24, 6. A still-visible G7 container is faded
        // out rather than cut.
        hideView(firstSwitcher)
        hideView(secondSwitcher)
        hideView(thirdSwitcher)
        hideView(textContainer)
        hideView(endSwitcher)
        hideView(iconSwitcher)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)
        // Fade out the G7 badge container if it is still visible
        if (badgeContainer.visibility == View.VISIBLE) {
          hideAfterLayout(badgeContainer)
        }

        stuffCallback?.bindSwitcher(badgeSwitcher, d18Visible, 24, 24, 24, 6)
        // Leaves the layout's bottom unconstrained in the final step.
        detachBottom = true
      }

      // Scenario H: C20
      c20Comp is TextComponent && c20Comp.isShown -> {
        hideView(firstSwitcher)
        hideView(secondSwitcher)
        hideView(thirdSwitcher)
        hideView(endSwitcher)
        hideView(iconSwitcher)
        hideView(badgeSwitcher)
        hideView(badgeContainer)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)

        // A non-empty countDownTime switches from the animated labelSwitcher to the plain
        // labelView. The label is first synced with the host's state when an engine host exists,
        // and is bound directly.
        textContainer.visibility = View.VISIBLE
        val isCk = !TextUtils.isEmpty(c20Comp.countDownTime)
        if (isCk) {
          hideView(labelSwitcher)
          labelView.visibility = View.VISIBLE
          engine?.host?.let { host ->
            TextComponent.syncComponentState(host, c20Comp)
          }
          bindLabel(labelView, c20Comp, TextStyles.label_style)
          // Looked up only in night mode; in day mode 0 comes back and the label keeps the
          // label_style color.
          val primaryColor = resolveThemeColor(engine, "couiColorLabelPrimary")
          if (primaryColor != 0) {
            labelView.setTextColor(primaryColor)
          }
        } else {
          hideView(labelView)
          stuffCallback?.bindStyledSwitcher(labelSwitcher, c20Comp, TextStyles.label_style)
        }
      }

      // Scenario I: G7 (Badge + Span)
      g7Comp?.isShown == true -> {
        hideView(textContainer)
        hideView(firstSwitcher)
        hideView(secondSwitcher)
        hideView(thirdSwitcher)
        hideView(labelSwitcher)
        hideView(endSwitcher)
        hideView(iconSwitcher)
        hideView(endSwitcher2)
        hideView(rightSwitcher)
        hideView(endText)
        hideView(rightText)
        // Fade out the D18 badge if it is still visible
        if (badgeSwitcher.visibility == View.VISIBLE) {
          hideAfterLayout(badgeSwitcher)
        }
        badgeContainer.visibility = View.VISIBLE
        // Only D25 and C33 children are handled; other levels are ignored. D25 is bound into
        // spanSwitcher with 30, 30, 30, 15. A C33 that is not a TextComponent is skipped by
        // return@forEach.
        g7Comp.childNodes.forEach {
          if (it.level == "D25") {
            // Badge (D25)
            stuffCallback?.bindSwitcher(spanSwitcher, it, 30, 30, 30, 15)
          }
          if (it.level == "C33") {
            // Span (C33)
            val c33 = (it as? TextComponent) ?: return@forEach
            val span = SpanComponent(-1, "span", true)
            span.value = c33.value
            // Falls back to white when the C33 has no color. The text size is always 16sp,
            // whatever the component sets.
            span.color = if (c33.textColor != 0) c33.textColor else Color.WHITE
            spanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            spanText.setTextContent(c33.value, listOf(span))

            val animController = AnimationController(context)
            // The text is always updated, but the animation runs only when visibility has to
            // change, so rebinding a shown C33 does not replay the show.
            if (c33.isShown) {
              if (spanText.visibility == View.GONE) {
                animController.doShowAnimation(spanText)
               }
            } else {
              if (spanText.visibility == View.VISIBLE) {
                animController.hideNormal(spanText)
              }
            }
          }
        }
        // G7, like D18, leaves the layout's bottom free.
        detachBottom = true
      }

      // Scenario D: B5/B6
      else -> {
        // Two columns are used: endContainer holds the D27 icon and/or the B5 text, and
        // rightContainer holds D28 and/or B6. For example, with only D27 and B6 shown, both
        // containers are visible, holding the icon on one side and the text on the other.
        val b5Visible = (b5?.isShown == true)
        val b6Visible = (b6?.isShown == true)
        val hasD27 = (d27Visible != null)
        val hasD28 = (d28Visible != null)
        if (hasD27 || hasD28 || b5Visible || b6Visible) {
          hideView(textContainer)
          hideView(firstSwitcher)
          hideView(secondSwitcher)
          hideView(thirdSwitcher)
          hideView(labelSwitcher)
          hideView(endSwitcher)
          hideView(iconSwitcher)
          hideView(badgeSwitcher)
          hideView(badgeContainer)

          // Visibility is set directly with no fade, and the state tags of these views are left as
          // they are.
          endContainer.visibility = if (hasD27 || b5Visible) View.VISIBLE else View.GONE
          endSwitcher2.visibility = if (hasD27) View.VISIBLE else View.GONE
          endText.visibility = if (b5Visible) View.VISIBLE else View.GONE

          rightContainer.visibility = if (hasD28 || b6Visible) View.VISIBLE else View.GONE
          rightSwitcher.visibility = if (hasD28) View.VISIBLE else View.GONE
          rightText.visibility = if (b6Visible) View.VISIBLE else View.GONE
          // Bind D27/D28 icons
          if (d27Visible != null) {
            // Icons are bound with 36, 36, 36, 6.
            stuffCallback?.bindSwitcher(endSwitcher2, d27Visible, 36, 36, 36, 6)
          }
          if (d28Visible != null) {
            stuffCallback?.bindSwitcher(rightSwitcher, d28Visible, 36, 36, 36, 6)
          }

          if (b5 != null && b5.isShown) {
            bindLabel(endText, b5, TextStyles.text_style)
          }
          if (b6 != null && b6.isShown) {
            bindLabel(rightText, b6, TextStyles.text_style)
          }
        } else {
          // Nothing to show: every child goes GONE and the start padding set above is removed as
          // well.
          hideView(textContainer)
          hideView(firstSwitcher)
          hideView(secondSwitcher)
          hideView(thirdSwitcher)
          hideView(labelSwitcher)
          hideView(endSwitcher)
          hideView(iconSwitcher)
          hideView(badgeSwitcher)
          hideView(badgeContainer)
          hideView(endSwitcher2)
          hideView(rightSwitcher)
          hideView(endText)
          hideView(rightText)

          setPaddingRelative(0, 0, 0, 0)
        }
      }
    }

    // Constrain to the parent's end and top; the bottom stays free for D18 and G7.
    layoutParams = (layoutParams as LayoutParams).apply {
      // The cast needs this layout to sit in a ConstraintLayout. Assigning layoutParams again
      // applies the changed constraints.
      endToEnd = LayoutParams.PARENT_ID
      topToTop = LayoutParams.PARENT_ID
      when {
        detachBottom -> bottomToBottom = LayoutParams.UNSET
        else -> bottomToBottom = LayoutParams.PARENT_ID
      }
    }
  }
}
