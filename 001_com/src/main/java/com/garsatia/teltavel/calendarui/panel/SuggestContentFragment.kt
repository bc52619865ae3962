/*
 * Shows suggested calendar events as a vertical list with a count header above them: a
 * ConcatAdapter puts the head adapter before the event adapter. updateCalendarData stores the
 * listener and data, sends the list to the event adapter and its size to the head adapter, and
 * refreshes both. The listener reaches the adapters only in onViewCreated, so it takes effect only
 * if it is set before the view is created. When the fragment is re-created from saved state, it
 * dismisses an enclosing bottom sheet dialog instead of restoring.
 */
package com.garsatia.teltavel.calendarui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import calendar.SuggestEventEntity
import app.calendar.CalendarDataClient
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.calendarui.databinding.PanelFragmentSuggestBinding
import com.garsatia.teltavel.calendarui.adapter.SuggestAdapter
import com.garsatia.teltavel.calendarui.adapter.SuggestPanelHeadAdapter
import usage.duration.day.SpacingDecoration
import calendarapi.CalendarItemListener
import app.log.AppLogger

class SuggestContentFragment : COUIPanelFragment() {

    private lateinit var binding: PanelFragmentSuggestBinding
    private var dispatcher: CalendarItemListener? = null
    /**
     * Holds the last data passed in, which may be null.
     */
    private var suggestList: List<SuggestEventEntity>? = arrayListOf()
    private val suggestAdapter: SuggestAdapter by lazy {
        SuggestAdapter()
    }

    private val suggestHeadAdapter: SuggestPanelHeadAdapter by lazy {
        SuggestPanelHeadAdapter()
    }

    /**
     * 更新日历数据
     */
    fun updateCalendarData(
        calendarData: List<SuggestEventEntity>?,
        itemListener: CalendarDataClient
    ) {
        AppLogger.d(TAG, "setCalendarData calendarData=$calendarData")
        dispatcher = itemListener
        suggestList = calendarData
        // Null data becomes an empty list, so the event adapter never gets null.
        suggestAdapter.items = suggestList.orEmpty()
        suggestAdapter.notifyDataSetChanged()

        // Null data counts as zero, which hides the header. Five events give a count of 5 and one
        // header row.
        val total = calendarData?.size ?: 0
        suggestHeadAdapter.count = total
        suggestHeadAdapter.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The dialog is dismissed only when the grandparent fragment is a
            // COUIBottomSheetDialogFragment. Otherwise nothing happens.
            val parent = parentFragment?.parentFragment
            (parent as? COUIBottomSheetDialogFragment)?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PanelFragmentSuggestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener stored by updateCalendarData is copied to the adapters here. A later update
        // does not reach them until the view is created again.
        suggestAdapter.itemListener = dispatcher
        suggestHeadAdapter.itemListener = dispatcher

        // Header first, then events, so the count row sits at the top of the list.
        val concatAdapter = ConcatAdapter(suggestHeadAdapter, suggestAdapter)

        binding.recyclerView.apply {
            // Item spacing comes from the calendar_item_space dimension, converted to pixels.
            addItemDecoration(SpacingDecoration(context.resources.getDimensionPixelSize(R.dimen.calendar_item_space)))
            adapter = concatAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    companion object {
        private const val TAG: String = "SuggestContentFragment"
    }
}
