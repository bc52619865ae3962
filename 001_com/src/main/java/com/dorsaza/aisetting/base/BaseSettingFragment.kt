/*
 * An abstract preference fragment that shows its list in a CustomRecycleView and sets up the app
 * bar above it. onCreateView lets the superclass build the view, gives the toolbar a back arrow,
 * description and back listener, runs the subclass's setupToolbar, and then clears the title.
 * onViewCreated puts a placeholder the height of the status bar at the top of the AppBarLayout,
 * turns off item animations and attaches a layout-change listener. The fragment registers itself
 * as the list's alpha listener, so each concrete subclass supplies onAlphaChanged along with
 * setupToolbar.
 */
package com.dorsaza.aisetting.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pantanal.ums.R
import settingsui.BackClickListener
import settingsui.LayoutChangeListener

/**
 * Base class for fragments in this project.
 */
abstract class BaseSettingFragment : COUIPreferenceFragment(), CustomRecycleView.AlphaChangeListener {
    /**
     * Set to false in onCreate and to true in onDestroy, so it tells whether the fragment has
     * passed onDestroy.
     */
    private var destroyed = false
    /**
     * Stays null when the inflated layout has no view with the toolbar id, and then setupToolbar
     * is not called.
     */
    protected var toolbar: COUIToolbar? = null

    companion object{
        private const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        destroyed = false
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // recyclerView is read later in onCreateView and onViewCreated, and is expected to exist once the
        // superclass has built the view.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // setupToolbar runs before the title is cleared, so any title a subclass sets there is
        // replaced with null.
        toolbar = view.findViewById<COUIToolbar>(R.id.toolbar)?.also {
            it.setNavigationIcon(R.drawable.coui_back_arrow)
            it.setNavigationContentDescription(garsatia.app.R.string.abc_action_bar_home_description)
            it.setNavigationOnClickListener(BackClickListener(this))
            setupToolbar()
            // 隐藏 Toolbar 文字
            it.title = null
        }
        // Stops the platform's automatic force-dark recoloring from being applied to the list.
        recyclerView.setForceDarkAllowed(false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }

    abstract fun setupToolbar();

    /**
     * The layout's root must be a CustomRecycleView or the cast throws, and a null inflater throws
     * at the !! check. Registering this fragment as the alpha listener sends scroll fade changes
     * to the subclass's onAlphaChanged.
     */
    final override fun createRecyclerView(inflater: LayoutInflater?, container: ViewGroup?): RecyclerView {
        val rootView = inflater!!.inflate(R.layout.custom_recyclerview, container, false)
        val recycleView = rootView as CustomRecycleView
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.setEnablePointerDownAction(false)
        recycleView.setOnAlphaChangeListener(this)
        return recycleView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pandentList = view.findViewById<AppBarLayout>(R.id.appbar_layout)
        pandentList?.run {
            // 在顶部加入状态栏高度的占位视图
            val statusBarImage = ImageView(activity)
            statusBarImage.scaleType = ImageView.ScaleType.FIT_XY
            // getIdentifier returns 0 when the dimension is missing. takeIf drops that case, and a
            // missing resource or null context gives a zero-height placeholder.
            val stateBarHeight = statusBarImage.context?.let { context ->
                context.resources.getIdentifier(
                    "status_bar_height", "dimen", "android"
                ).takeIf { it > 0 }?.let { res -> context.resources.getDimensionPixelSize(res) }
            } ?: 0
            statusBarImage.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stateBarHeight)
            // Index 0 places the placeholder above the toolbar and every other child of the app
            // bar.
            this.addView(
                statusBarImage,
                0,
                statusBarImage.layoutParams
            )
        }
        // With no item animator, changes to the preference list are applied without animation.
        recyclerView.setItemAnimator(null)
        pandentList!!.addOnLayoutChangeListener(LayoutChangeListener(this, pandentList))
        // Requests a fresh layout pass after the listener has been attached.
        pandentList.requestLayout()
    }



}
