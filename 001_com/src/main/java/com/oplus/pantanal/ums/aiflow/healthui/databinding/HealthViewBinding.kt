/*
 * Inflates the health view without a parent and collects the layouts, list and more-button views
 * that the health screen works with. It looks them all up from the one inflated root, so the
 * returned binding owns that whole view tree.
 */
package com.oplus.pantanal.ums.aiflow.healthui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R

/**
 * View binding of layout/health_view: the views that HealthViewClient and its tasks use. The card that is
 * measured (cardLayout) is the one whose height the more button animates (healthListCardView).
 */
class HealthViewBinding(
    val rootLayout: LinearLayout,
    val contentLayout: LinearLayout,
    val cardLayout: ConstraintLayout,
    val healthListCardView: ConstraintLayout,
    val healthList: RecyclerView,
    val healthMore: View,
    val moreIcon: ImageView,
    val moreText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): HealthViewBinding {
            // With no parent, the XML root's layout attributes are not applied, and the caller has
            // to add rootLayout to a container itself.
            val root = inflater.inflate(R.layout.health_view, null, false) as LinearLayout
            // Looked up once and passed for both card parameters below, so cardLayout and
            // healthListCardView are one view.
            val card = root.findViewById<ConstraintLayout>(R.id.health_list_card_view)!!
            // The remaining six views are found by id from the root, and each !! throws if the
            // layout lacks that id.
            return HealthViewBinding(
                root,
                root.findViewById(R.id.health_content_layout)!!,
                card,
                card,
                root.findViewById(R.id.health_list)!!,
                root.findViewById(R.id.health_more)!!,
                root.findViewById(R.id.health_more_icon)!!,
                root.findViewById(R.id.health_more_text)!!
            )
        }
    }
}
