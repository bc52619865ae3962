/*
 * A map key that joins a card identity with a package name. Two keys are equal only when both
 * parts are equal.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.LogSanitizer
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify

class CardCacheKey(val cardIdentify: CardIdentify, val pkg: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardCacheKey) return false
        return pkg == other.pkg && cardIdentify == other.cardIdentify
    }

    /**
     * Built from the same two fields as `equals`, so equal keys always hash alike.
     */
    override fun hashCode(): Int = pkg.hashCode() * 31 + cardIdentify.hashCode()

    /**
     * The package name is sanitized before printing.
     */
    override fun toString(): String = "[pkg = ${LogSanitizer.sanitize(this.pkg)}, cardIdentify = $cardIdentify}]"
}
