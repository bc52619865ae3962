/*
 * Hosts a content fragment inside a panel. When the panel is first created, it inflates a base
 * layout, places the content fragment into panel_container through a child transaction, and
 * attaches that layout to the panel's content view. Subclasses supply the content fragment through
 * createContentFragment.
 */
package com.garsatia.teltavel.calendarui.panel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.pantanal.ums.R
import app.log.AppLogger

abstract class BasePanelFragment<T : Fragment> : COUIPanelFragment() {

    internal var contentFragment: T? = null

    /**
     * Builds the content fragment on the first call and returns the same instance on later calls.
     */
    fun getContentFragment(): T {
        if (contentFragment == null) {
            contentFragment = createContentFragment() as T
        }
        return contentFragment!!
    }

    abstract fun createContentFragment(): SuggestContentFragment

    @SuppressLint("InflateParams")
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        AppLogger.d(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        // This runs only on a fresh start. After a state restore, the child fragment manager
        // brings back its own fragments, so nothing is inflated or added here.
        if (null == savedInstanceState) {
            val rootView: View = LayoutInflater.from(context).inflate(
                R.layout.layout_base_panel,
                null, false
            )
            val panelFragment = getContentFragment()
            childFragmentManager.beginTransaction().apply {
                replace(R.id.panel_container, panelFragment, null)
                // The commit is asynchronous. By the time the replace runs, rootView has been
                // added below, so panel_container can be found.
                commit()
            }
            (contentView as? ViewGroup)?.addView(rootView)
        }
    }

    companion object {
        private const val TAG = "BasePanelFragment"
    }
}
