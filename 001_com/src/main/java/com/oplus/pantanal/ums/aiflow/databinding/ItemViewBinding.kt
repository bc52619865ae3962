/*
 * Inflates the content row layout and passes its root frame to ContentBinding, so the row can be
 * used wherever a ContentBinding is expected.
 */
package com.oplus.pantanal.ums.aiflow.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.pantanal.ums.R

/** View binding of layout/item_view: the brief's content row. */
class ItemViewBinding(root: FrameLayout) : ContentBinding(root) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemViewBinding {
            val root = inflater.inflate(R.layout.item_view, parent, false)
            if (attachToParent) parent?.addView(root)
            // Because the view was inflated detached, root is the row itself and not parent, and
            // that is what the FrameLayout cast relies on.
            return ItemViewBinding(root as FrameLayout)
        }
    }
}
