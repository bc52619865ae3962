package v4

import card.manager.CardUiData

/** The view side of a card model: it gets the card's UI data, or hears that the card can't be re-created. */
interface CardUiDataListener {
    fun onUpdateUIData(data: CardUiData)

    fun notifyFailedToReCreate()
}
