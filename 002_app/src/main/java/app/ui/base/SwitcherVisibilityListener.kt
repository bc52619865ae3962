/*
 * Click listener that runs a named cross-fade animation on a switcher and syncs the switcher's
 * visibility with the clicked component.
 */
package app.ui.base

import android.view.View
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher

class SwitcherVisibilityListener(
    private val switcher: CrossFadeViewSwitcher,
    private val animationName: String
) : LevelDView.ComponentClickListener {
    override fun onComponentClick(component: Component, view: View) {
        switcher.doAnimation<View>(animationName, loadOutViewAnimator = { _, _, index ->
            updateSwitcherVisibility(switcher, component, index)
        })
    }

    private fun updateSwitcherVisibility(switcher: CrossFadeViewSwitcher, component: Component, index: Int) {
        // Visibility changes only when the load-out callback passes index -1; other indices leave
        // it as is.
        if (-1 == index) {
            switcher.visibility = if (component.isVisible) View.VISIBLE else View.GONE
        }
    }
}
