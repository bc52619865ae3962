package com.garsatia.teltavel.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.oplus.pantanal.ums.aiflow.databinding.CardItemBinding

/**
 * Turns the brief's normal items into their rows (`card_item`), one a business and sub-business, made once and
 * kept while the screen lives. [CardBinder] binds a new row whole (its item's summary as the title, its views as
 * the cards); a row made before gets its cards again only, so that a summary which came later stays.
 */
class BizTypeTransformDelegate(private val context: Context) {
    private val rows = HashMap<String, CardItemBinding>()

    /** The item's row with its cards; [onNewRow] is handed a row made for the first time. */
    fun transform(item: NormalBizItemV2, onNewRow: (CardItemBinding) -> Unit): View {
        val key = "${item.bizType.value}_${item.subBizType?.value}"
        val known = rows[key]
        val row = known ?: CardItemBinding.inflate(LayoutInflater.from(context)).also { rows[key] = it }
        CardBinder(known == null, this, row, item, true, context).invoke()
        if (known == null) onNewRow(row)
        return row.root
    }

    /** Shows the item's summary as its row's title. */
    fun bindTitle(row: CardItemBinding, item: NormalBizItemV2) = CardBinder(true, this, row, item, false, context).invoke()
}
