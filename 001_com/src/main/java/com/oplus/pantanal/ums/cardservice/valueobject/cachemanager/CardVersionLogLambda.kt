/*
 * A deferred log message comparing a card's last and current version numbers.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify

class CardVersionLogLambda(val cardId: CardIdentify, val lastVersion: Long, val curVersion: Long) : () -> Any? {
    override fun invoke(): Any? = "isUpOrDownGrade() $cardId: lastVersion: $lastVersion, curVersion: $curVersion"
}
