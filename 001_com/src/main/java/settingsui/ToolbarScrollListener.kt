package settingsui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorsaza.aisetting.base.ToolbarBehavior

/**
 * Follows the settings list's scroll for its app bar's divider: the divider fades in over the
 * behavior's alpha range as the list's top passes under the app bar, and widens from its side
 * margins to the full width while the list's top moves from the divider's start to its end.
 */
class ToolbarScrollListener(private val behavior: ToolbarBehavior) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val list = v as? RecyclerView ?: return
        val divider = behavior.dividerLine ?: return
        // Where the list's content starts, in the app bar's coordinates.
        val contentTop = behavior.appBarHeight - list.computeVerticalScrollOffset()
        val alphaRange = behavior.appBarHeight - behavior.collapseDistance
        divider.alpha = if (alphaRange <= 0) {
            if (contentTop < behavior.appBarHeight) 1f else 0f
        } else {
            ((behavior.appBarHeight - contentTop).toFloat() / alphaRange).coerceIn(0f, 1f)
        }
        val params = behavior.dividerLayoutParams ?: return
        val widthRange = behavior.dividerStart - behavior.dividerEnd
        val share = if (widthRange <= 0) {
            if (contentTop > behavior.dividerEnd) 1f else 0f
        } else {
            ((contentTop - behavior.dividerEnd).toFloat() / widthRange).coerceIn(0f, 1f)
        }
        val margin = (behavior.dividerMarginHorizontal * share).toInt()
        if (params.marginStart != margin || params.marginEnd != margin) {
            params.marginStart = margin
            params.marginEnd = margin
            divider.layoutParams = params
        }
    }
}
