package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO

// removes every extra whose type is in the valid type list
internal fun ArrayList<CardConfigExtraVO>.removeValidTypes(
    validTypeList: () -> List<Int>
) {
    // The supplier runs only for a non-empty list. An empty valid list leaves the list untouched.
    if (isEmpty()) return
    val validTypes = validTypeList()
    if (validTypes.isEmpty()) return
    val filterFunction = ValidTypeFilter(validTypes)
    removeIf(ValidTypePredicate(filterFunction))
}
