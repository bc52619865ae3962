/*
 * Inflates a business row layout and wraps its expandable root together with biz_root, which it
 * looks up inside that root.
 */
package com.oplus.pantanal.ums.aiflow.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.garsatia.teltavel.main.view.FlexibleExpandLayout
import com.oplus.pantanal.ums.R

/** View binding of layout/item_normal_biz: a brief business row, the expandable layout biz_root. */
class ItemNormalBizBinding(val root: FlexibleExpandLayout, val bizRoot: FlexibleExpandLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemNormalBizBinding {
            val root = inflater.inflate(R.layout.item_normal_biz, parent, false) as FlexibleExpandLayout
            if (attachToParent) parent?.addView(root)
            // The !! throws when the inflated row has no biz_root id.
            return ItemNormalBizBinding(root, root.findViewById(R.id.biz_root)!!)
        }
    }
}
