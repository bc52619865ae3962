package com.oplus.garsatia.ums.cardservice.valueobject.strategy

/**
 * The UI data that the card facade dispatches (CardFacade.dispatchUiData). Written from its callers:
 * the built code names the type only, so it has no members yet. Its fuller twin UIDataProtoWrapper
 * (serializeWithCardId) waits on the UI-data protos the tree lacks; the two join when they come in.
 */
class UiDataWrapper
