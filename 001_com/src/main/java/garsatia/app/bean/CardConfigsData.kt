package garsatia.app.bean

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The card configs that the card service last sent an entrance, with the result status it sent
 * them with.
 */
class CardConfigsData(
    val cardConfigList: CopyOnWriteArrayList<CardConfigInfo>,
    var cardConfigResultStatus: Int,
) {
    /** Replaces the configs and status in place, so every holder of this object sees the new data. */
    fun resetData(configList: List<CardConfigInfo>, status: Int) {
        cardConfigList.clear()
        cardConfigList.addAll(configList)
        cardConfigResultStatus = status
    }
}
