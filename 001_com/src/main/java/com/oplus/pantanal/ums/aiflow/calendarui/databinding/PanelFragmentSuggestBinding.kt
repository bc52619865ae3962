/*
 * Inflates the suggestion panel's layout and wraps its root frame together with the list that it
 * looks up by id.
 */
package com.oplus.pantanal.ums.aiflow.calendarui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R

/** View binding of layout/panel_fragment_suggest: the suggestion panel's list. */
class PanelFragmentSuggestBinding(val root: FrameLayout, val recyclerView: RecyclerView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PanelFragmentSuggestBinding {
            val root = inflater.inflate(R.layout.panel_fragment_suggest, parent, false) as FrameLayout
            // Inflating detached keeps root as the panel's own frame. It is added only when asked
            // and only if a parent exists. A missing recyclerView id throws at the !!.
            if (attachToParent) parent?.addView(root)
            return PanelFragmentSuggestBinding(root, root.findViewById(R.id.recyclerView)!!)
        }
    }
}
