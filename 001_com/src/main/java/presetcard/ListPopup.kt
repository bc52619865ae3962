/*
 * A popup list of single-choice rows: setItems fills in the titles and ticks, and show places the
 * popup relative to the top of an anchor.
 */
package presetcard

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.garberex.appcompat.poplist.PopupListWindow

/** The popup list window with its rows as single-choice items, the ticked ones checked, shown at an offset from an anchor's top. */
class ListPopup(context: Context) : PopupListWindow(context) {
    private val listView = ListView(context).apply { choiceMode = ListView.CHOICE_MODE_SINGLE }

    init {
        contentView = listView
        width = context.resources.displayMetrics.widthPixels / 2
        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setItems(items: List<PopupListItem>) {
        listView.adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_single_choice, items.map { it.title })
        // In single-choice mode each check clears the one before it, so when several rows are
        // ticked only the last one shows as checked.
        items.forEachIndexed { index, item -> listView.setItemChecked(index, item.isChecked) }
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        listView.onItemClickListener = listener
    }

    /**
     * showAsDropDown puts the popup below the anchor; subtracting the anchor's height moves it up
     * to the anchor's top, so a yOffset of 0 lines it up with that top.
     */
    fun show(anchor: View, xOffset: Int, yOffset: Int) = showAsDropDown(anchor, xOffset, yOffset - anchor.height)
}
