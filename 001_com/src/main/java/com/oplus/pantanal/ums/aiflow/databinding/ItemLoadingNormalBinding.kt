/*
 * Inflates the loading row layout, whose root has to be a NormalBizLoadingView for the cast to
 * succeed.
 */
package com.oplus.pantanal.ums.aiflow.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.garsatia.teltavel.main.view.NormalBizLoadingView
import com.oplus.pantanal.ums.R

/** View binding of layout/item_loading_normal: the loading row of the brief's business list. */
class ItemLoadingNormalBinding(val root: NormalBizLoadingView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLoadingNormalBinding {
            val root = inflater.inflate(R.layout.item_loading_normal, parent, false) as NormalBizLoadingView
            // Inflating detached makes root the layout's own view rather than the parent. It is
            // added to parent only when attachToParent is set and parent is not null.
            if (attachToParent) parent?.addView(root)
            return ItemLoadingNormalBinding(root)
        }
    }
}
