package garsatia.app.groupcard.popup

import android.view.View
import android.widget.TextView

/** One entry of a menu: its icon and text, or a view of its own, and what a click does. */
class PopupItem(
    val id: PopupItemId,
    val iconView: View?,
    val textView: TextView?,
    val customView: View?,
    val onClickListener: View.OnClickListener,
)
