package com.garsatia.teltavel.main.data.loader

import android.view.View
import com.garsatia.teltavel.foundation.model.BizViewData
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import kotlinx.coroutines.CoroutineScope

/** The AI-news card of a brief item: the content view of the news client's board widget (type 1). */
internal class CardViewLoaderV2CreateNewsViewViewClosure(
    private val loader: CardViewLoaderV2,
    private val viewData: BizViewData,
) : suspend (CoroutineScope) -> View? {
    override suspend fun invoke(scope: CoroutineScope): View? =
        NewsWidgetClient.getNewsWidget(1, loader.context).contentView
}
