package com.oplus.garsatia.ums.cardservice.valueobject.policy

/**
 * A filter of data-channel keys that the card facade is given (CardFacade.addChannelKeyFilter).
 * Written from its callers: the built code names the type only, so it has no members yet; they come
 * with the card-service domain that creates and applies the filters.
 */
class ChannelKeyFilter
