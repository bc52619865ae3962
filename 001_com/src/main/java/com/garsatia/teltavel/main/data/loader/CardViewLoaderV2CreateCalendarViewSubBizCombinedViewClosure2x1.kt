package com.garsatia.teltavel.main.data.loader

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.calendar.CardToggleListener
import app.card.combine.CardCombineInfo
import calendar.CalendarData
import calendar.CalendarEvent
import com.garsatia.teltavel.calendarui.CalendarViewClientInitCalendarViewClosure
import com.garsatia.teltavel.calendarui.adapter.CalendarViewProxy
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.oplus.pantanal.ums.R
import kotlinx.coroutines.CoroutineScope
import refresh.CalendarRefreshRequest
import refresh.Refreshable
import teltavel.card.CardViewFactory
import teltavel.card.CardWrapper
import teltavel.display.DisplayHelper
import java.util.concurrent.atomic.AtomicReference

/**
 * The calendar card of a brief item (on the main thread): the day's events in a list that the card's
 * [CalendarViewProxy] fills, its more button (which shows all the events or the first five) and its suggestions, in a card view. The proxy is handed
 * back through [refreshable] for the card's later refreshes.
 */
internal class CardViewLoaderV2CreateCalendarViewSubBizCombinedViewClosure2x1(
    private val loader: CardViewLoaderV2,
    private val events: List<CalendarEvent>?,
    private val showSuggest: Any?,
    private val calendarData: CalendarData?,
    private val item: NormalBizItemV2,
    private val refreshable: AtomicReference<Refreshable?>,
) : suspend (CoroutineScope) -> View {
    override suspend fun invoke(scope: CoroutineScope): View {
        val context = DisplayHelper.getDefaultDisplayContext(loader.context)
        val root = LayoutInflater.from(context).inflate(R.layout.calendar_card_view, null, false)
        val list = root.findViewById<RecyclerView>(R.id.calendar_list)!!
        list.layoutManager = CalendarViewClientInitCalendarViewClosure(context)
        val client = loader.deferredViewHost
        val proxy = CalendarViewProxy(list, client)
        list.adapter = proxy.adapter
        proxy.suggestView = root.findViewById(R.id.calendar_suggest)
        client.viewCache[root] = proxy
        val serviceInfo = item.views.firstOrNull()?.originServiceInfo
        proxy.refreshViewData(CalendarRefreshRequest(item.subBizType, item.bizSourceData, serviceInfo), item)
        CalendarViewProxy.updateMoreButton(root, events, proxy.isExpanded)
        root.findViewById<View>(R.id.calendar_more_container)!!.setOnClickListener(CardToggleListener(client, root))
        refreshable.set(proxy)
        val card = loader.cardViewFactory.combine(CardCombineInfo(context, CardWrapper(root, 2, serviceInfo?.serviceId ?: "")))
        return CardViewFactory.createCardView(card, context)
    }
}
