// Stand-in for the vendor UI library's focus-indicator extensions, which can't be had: the system draws that
// indicator around a view; without that system there is nothing to draw, so the calls leave the view as it is.
package indicator

import android.view.View

fun View.updateIndicator(state: Int, left: Int, top: Int, right: Int) {
}

fun View.setIndicatorState(state: Int, left: Int, top: Int, right: Int) {
}
