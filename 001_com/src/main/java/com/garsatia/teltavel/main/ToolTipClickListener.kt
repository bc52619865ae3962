/*
 * A click handler that submits TitleClickAction to the fragment's view model and then dismisses
 * the guide tooltip.
 */
package com.garsatia.teltavel.main

import android.view.View
import tooltips.GuideToolTips

class ToolTipClickListener(
    private val fragment: TeltaVelFragment,
    private val toolTips: GuideToolTips)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.viewModel.submitIntent(TeltaVelAction.TitleClickAction)
        toolTips.dismiss()
    }
}
