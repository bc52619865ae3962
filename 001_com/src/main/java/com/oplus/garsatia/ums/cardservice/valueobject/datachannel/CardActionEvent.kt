package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import card.manager.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify

/** A host action kept for a card that does not exist yet (CardServiceImpl's pending actions). */
data class CardActionEvent(val identify: CardIdentify, val action: CardAction2)
