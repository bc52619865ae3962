/*
 * Click listener that shows or hides a target view by a fixed flag and reports to an optional
 * callback: true on click, false on long click.
 */
package app.ui.base

import android.view.View
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.customview.modularview.widget.LevelDView

class ViewVisibilityListener(
    private val targetView: LevelDView,
    private val visible: Boolean,
    private val callback: ((Boolean) -> Unit)?
) : LevelDView.ComponentClickListener {
    override fun onComponentClick(component: Component, view: View) {
        targetView.visibility = if (visible) View.VISIBLE else View.GONE
        callback?.invoke(true)
    }

    override fun onComponentLongClick(component: Component, view: View) {
        // Long click leaves visibility untouched.
        callback?.invoke(false)
    }
}
