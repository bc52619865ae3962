/*
 * Hooks into the app bar's nested scrolling to capture the page's two lists and the toolbar, then
 * fades the toolbar title and toggles the app bar background as the lists scroll.
 * onStartNestedScroll captures the views once, while appBarHeight is still 0, and gives each list
 * a scroll listener built around this behavior. onListScroll turns the list positions into a 0 to
 * 1 fraction of scrollRange, applies it as the title alpha, and uses backgroundShown so the
 * background is shown or removed only when that state changes. reset clears the captured views and
 * state, so the next nested scroll captures them again.
 */
package com.garsatia.teltavel.main.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.di.CardConfigModuleDefinition
import com.garsatia.teltavel.main.loading.ShowOperationHelper
import app.log.AppLogger
import app.pageconfig.ColorConfig
import themeutil.ThemeColorUtil
import ui.LargeToolbarScrollListener
import ui.ToolbarScrollListener
import kotlin.math.abs
import kotlin.math.max

class ToolbarBehavior @JvmOverloads constructor(private val context: Context, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var recyclerView: RecyclerView? = null
    private var largeRecyclerView: RecyclerView? = null
    /**
     * When this is set, the shown background comes from this config through ShowOperationHelper.
     * When it is null, a theme color is used instead.
     */
    var appBarColorConfig: ColorConfig? = null
    var backgroundShown = false

    val resources by lazy { context.resources }
    /**
     * The fade distance is 200dp on small screens and 280dp otherwise, converted to pixels. For
     * example, at density 3 it is 600 or 840 px. It is computed on first use.
     */
    private val scrollRange by lazy {
        val distanceDp = if (resources.getBoolean(R.bool.screen_small)) {
            200F
        } else {
            280F
        }
        resources.run { (distanceDp * displayMetrics.density).toInt() }
    }

    init {
        // Read eagerly on creation; the value itself is not kept.
        resources.getBoolean(R.bool.screen_small)
    }

    /**
     * The last computed title alpha, always clamped to the range 0 to 1.
     */
    private var toolbarAlphaRange = 0f
    /**
     * Stays 0 until views are captured, and acts as the gate in onStartNestedScroll.
     */
    private var appBarHeight = 0

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // The behavior must be attached to an AppBarLayout; any other child makes this cast throw.
        val appBar = child as AppBarLayout
        val hasSystemWindows = coordinatorLayout.fitsSystemWindows
        // Views are captured only for vertical scrolls, and only when the coordinator fits system
        // windows or the scrolling child leaves no more room than the app bar's height. They are
        // also captured only while appBarHeight is still 0. If the app bar measures 0, capture
        // runs again on the next scroll.
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 &&
            (hasSystemWindows || coordinatorLayout.height - directTargetChild.height <= appBar.height) &&
            appBarHeight <= 0
        ) {
            // If this list is absent, recyclerView stays null and onListScroll treats its offset
            // as -1.
            recyclerView = coordinatorLayout.findViewById<RecyclerView>(R.id.telta_vel_list)
                ?.apply {
                    setOnScrollChangeListener(ToolbarScrollListener(this@ToolbarBehavior))
                }

            largeRecyclerView = coordinatorLayout.findViewById(R.id.telta_vel_list_large)
            largeRecyclerView?.setOnScrollChangeListener(LargeToolbarScrollListener(this))

            toolbar = appBar.findViewById(R.id.toolbar)
            appBarLayout = appBar
            appBarHeight = appBar.measuredHeight
        }
        // Always returns false, so the behavior never consumes the scroll. It only uses this
        // callback to capture views.
        return false
    }

    /** Forgets the views and the background of the page it followed, for the next page's lists. */
    fun reset() {
        toolbar = null
        appBarLayout = null
        recyclerView = null
        largeRecyclerView = null
        // Zeroing this reopens the capture gate in onStartNestedScroll.
        appBarHeight = 0
        toolbarAlphaRange = 0f
        backgroundShown = false
    }

    fun onListScroll() {
        // The offset is the list's scroll offset minus its top y on screen. For example, offset
        // 300 at screen y 200 gives 100. A list that is GONE or null gives -1.
        val listOffset = if (recyclerView?.visibility != View.GONE) {
            IntArray(2).apply {
                recyclerView?.getLocationOnScreen(this)
            }.let { loc ->
                recyclerView?.computeVerticalScrollOffset()?.minus(loc[1]) ?: -1
            }
        } else {
            -1
        }

        val largeListOffset = if (largeRecyclerView?.visibility != View.GONE) {
            IntArray(2).apply {
                largeRecyclerView?.getLocationOnScreen(this)
            }.let { loc ->
                largeRecyclerView?.computeVerticalScrollOffset()?.minus(loc[1]) ?: -1
            }
        } else {
            -1
        }

        // Takes the larger offset, makes it positive, divides by scrollRange and caps the result
        // at 1. For example, max(100, -1) / 600 gives about 0.167. When both offsets are -1, the
        // result is 1/scrollRange.
        toolbarAlphaRange =
            abs(max(listOffset, largeListOffset)).toFloat().div(scrollRange)
                .let { if (it > 1) 1F else it }
        toolbar?.titleView?.alpha = toolbarAlphaRange

        // This runs only on the change from hidden to a positive fraction, not on every scroll.
        if (toolbarAlphaRange > 0 && !backgroundShown) {
            // The message is built only when DEBUG output for this tag is enabled.
            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG,
                    "Show background: appBarColorConfig=$appBarColorConfig",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }

            val colorConfig = appBarColorConfig
            if (colorConfig != null) {
                // Any exception while applying the configured background is caught and logged
                // here, including the cast of a null appBarLayout. backgroundShown is still set
                // afterwards.
                runCatching {
                    ShowOperationHelper.applyBackground(
                        colorConfig,
                        appBarLayout as View,
                    ) { CardConfigModuleDefinition(2)(it) }
                }.exceptionOrNull()?.let {
                    if (AppLogger.logPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                        AppLogger.error(
                            TAG,
                            "onListScroll,Show background error: ${it.message}",
                            false,
                            "",
                            false,
                            1,
                            false,
                            null
                        )
                    }
                }
            } else {
                // Falls back to the theme's card background attribute, or transparent if that
                // attribute does not resolve.
                val resolveThemeColor = ThemeColorUtil.getAttrColor(
                    context,
                    R.attr.couiColorBackgroundWithCard,
                    Color.TRANSPARENT
                )

                appBarLayout?.setBackgroundColor(resolveThemeColor)
            }
            backgroundShown = true

            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG,
                    "Show background: toolbarAlphaRange=$toolbarAlphaRange",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
        } else if (toolbarAlphaRange == 0F && backgroundShown) {
            // The background is removed only when the fraction is exactly 0 and a background is
            // currently shown. Both the config background and the theme color are cleared by this.
            appBarLayout?.background = null
            backgroundShown = false

            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG,
                    "Hide background: toolbarAlphaRange=$toolbarAlphaRange",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
        }
    }

    companion object {
        private const val TAG = "ToolbarBehavior"
    }
}
