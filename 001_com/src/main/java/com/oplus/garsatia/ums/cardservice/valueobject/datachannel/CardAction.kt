package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

/**
 * An action that the card facade runs on a card (CardFacade.runAction). Written from its callers: the
 * built code names the type only, so it has no members yet; they come with the card-service domain
 * that creates and reads actions.
 */
class CardAction
