package com.oplus.ums

import com.oplus.garsatia.ums.cardservice.repository.request.CardServiceCallbackFunction

/**
 * Card-service callback that UmsApplication binds in its Koin card-service module: the filtered-card
 * callback (kind 2), which writes the filtered card configs into the caller's bundle.
 */
class CardServiceCallbackFunctionImp : CardServiceCallbackFunction(2)
