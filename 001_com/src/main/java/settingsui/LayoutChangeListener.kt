package settingsui

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import androidx.preference.PreferenceFragmentCompat

/**
 * Keeps a settings fragment's list starting below its app bar, which lies over the list's top: the
 * list's top padding follows the app bar's height whenever the app bar is laid out again.
 */
class LayoutChangeListener(
    private val fragment: PreferenceFragmentCompat,
    private val appBar: AppBarLayout
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val list = fragment.listView ?: return
        val height = appBar.measuredHeight
        if (list.paddingTop != height) {
            list.clipToPadding = false
            list.setPadding(list.paddingLeft, height, list.paddingRight, list.paddingBottom)
        }
    }
}
