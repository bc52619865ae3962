/*
 * Works out a card's config type from its pre-show package, and merges preshow cards into a list
 * of cards. resolveCardCfgType picks 101, 102 or 103, and withCardCfgType201 forces 201. Both
 * return the same instance when the type is already right, and a copy when it is not.
 * mergePresetCards keeps every card in the receiver and adds preshow cards only for types the
 * receiver lacks.
 */
package com.oplus.ums.card.configuration.data.po

import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil

internal fun RawCardConfigPO.hasPreShowPkg() = preShowPkgName.isNotBlank()

internal fun RawCardConfigPO.resolveCardCfgType(): RawCardConfigPO {
    val cfgType = if (hasPreShowPkg()) {
        val vers = listOf(preShowPkgMinVersion)
        // The rule list holds only preShowPkgMinVersion, so only this one version is checked.
        val matchRet = AppLimitUtil.matchesVersionRule(preShowPkgName, vers)
        if (matchRet) 102 // pre-show package matches the version rule
        else 103
    } else {
        101 // no pre-show package
    }

    // Copies only when the type changes, so an unchanged card is returned as the same object.
    return if (cardCfgType != cfgType) {
        this.copy(cardCfgType = cfgType)
    } else {
        this
    }
}

internal fun RawCardConfigPO.withCardCfgType201(): RawCardConfigPO {
    val cfgType = 201
    return if (cardCfgType != cfgType) {
        this.copy(cardCfgType = cfgType)
    } else {
        this
    }
}

/**
 * Merge preshow list. priority: receiver cards > preshow cards of the same type
 */
internal fun List<RawCardConfigPO>.mergePresetCards(
    preshowList: List<RawCardConfigPO>,
): ArrayList<RawCardConfigPO> {
    // The set is only used to look up types, so duplicates inside either list stay. Example:
    // receiver types [1, 2] and preshow types [2, 3] give the receiver's two cards, then the
    // type-3 preshow card.
    val db = this.map { it.type }.toSet() // remove duplicate

    val filtered = preshowList.filterNot { db.contains(it.type) }

    return ArrayList<RawCardConfigPO>().apply {
        addAll(this@mergePresetCards)
        addAll(filtered)
    }
}
