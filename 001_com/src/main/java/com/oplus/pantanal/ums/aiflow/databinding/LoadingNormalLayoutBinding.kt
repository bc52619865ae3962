/*
 * Wraps a loading layout that is already inflated and inflates nothing itself. It exposes the
 * layout's two animated colour strip views.
 */
package com.oplus.pantanal.ums.aiflow.databinding

import android.view.View
import com.garsatia.teltavel.main.view.ColorStripAnimationView
import com.garsatia.teltavel.main.view.ColorStripCardAnimationView
import com.garsatia.teltavel.main.view.LoadingLayout
import com.oplus.pantanal.ums.R

/** View binding of layout/loading_normal_layout: the loading row and its two colour strips. */
class LoadingNormalLayoutBinding(
    val root: LoadingLayout,
    val colorStripAnimationView: ColorStripAnimationView,
    val colorStripCardView: ColorStripCardAnimationView
) {
    companion object {
        /**
         * view has to be the LoadingLayout itself, not a container holding it, or the cast throws.
         * A missing strip id throws at its !!.
         */
        fun bind(view: View): LoadingNormalLayoutBinding = LoadingNormalLayoutBinding(
            view as LoadingLayout,
            view.findViewById(R.id.color_strip_animation_view)!!,
            view.findViewById(R.id.color_strip_card_view)!!
        )
    }
}
