/*
 * A deferred log message recording a card's newly set version.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify

class SetVersionLogLambda(val cardId: CardIdentify, val version: Long) : () -> Any? {
    override fun invoke(): Any? = "setCardVersion() $cardId:$version"
}
