/*
 * Opens a bottom sheet listing all the given suggestions when the view is tapped. It needs the
 * client's fragment from fragmentProvider and returns without doing anything if there is none.
 * Otherwise it fills a SuggestPanelFragment with the entities and client, dismisses any sheet the
 * proxy already holds, stores the new one in bottomSheetDialog and shows it.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.view.View
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garsatia.teltavel.calendarui.panel.BasePanelFragment
import com.garsatia.teltavel.calendarui.panel.SuggestContentFragment
import com.garsatia.teltavel.calendarui.panel.SuggestPanelFragment
import calendar.SuggestEventEntity

class SuggestClickListener(
    private val calendarView: CalendarViewProxy,
    private val entities: List<SuggestEventEntity>
) : View.OnClickListener {

    override fun onClick(v: View) {
        with(calendarView) {
            val fm = client.fragmentProvider.getFragment()?.childFragmentManager ?: return
            val bottom = COUIBottomSheetDialogFragment().apply {
                setIsHandlePanel(false)
            }
            val main: BasePanelFragment<SuggestContentFragment> = SuggestPanelFragment()
            main.getContentFragment().updateCalendarData(entities, client)
            bottom.setMainPanelFragment(main)
            bottomSheetDialog?.dismiss()
            bottomSheetDialog = bottom
            bottom.show(fm, null)
        }
    }
}
