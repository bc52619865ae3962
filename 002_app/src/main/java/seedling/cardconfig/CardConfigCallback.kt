package seedling.cardconfig

import com.oplus.seedling.datachannelserver.config.CardConfigInfo

/** Told the card configurations of an entrance each time the card server publishes them. */
interface CardConfigCallback {
    fun onCardConfigChange(list: List<CardConfigInfo>)
}
