package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.common.log.CardLogger

/**
 * Groups the list by [groupSelector] and keeps one element per group. Groups with several
 * elements are resolved by [onConflictSelector] first, then by the smallest [sortedSelector] value.
 */
internal fun <T : Any, K : Any, S : Comparable<S>> List<T>.groupAndSelectMin(
    groupSelector: (T) -> K,
    sortedSelector: (T) -> S,
    onConflictSelector: ((List<T>) -> T?)?,
): ArrayList<T> {
    // Groups keep the order in which their keys first appear, so the result follows the input
    // order of first occurrences; an empty list gives an empty result.
    return groupBy { groupSelector(it) }
        .mapNotNullTo(ArrayList()) { entry ->
            val dataList = entry.value
            if (dataList.size == 1) {
                dataList.first()
            } else {
                CardLogger.debugEach("CardConfigMapper", dataList) { data ->
                    "same config before duplicate, $data"
                }
                // A null from the conflict selector, or no selector at all, falls back to the
                // smallest sortedSelector value; ties keep the earliest element.
                val selectBySpecialRules = onConflictSelector?.invoke(dataList)
                val selectBy = if (selectBySpecialRules != null) {
                    selectBySpecialRules
                } else {
                    dataList.minByOrNull { sortedSelector(it) }
                }
                // A null pick drops the whole group from the result.
                selectBy?.also { CardLogger.debugLazy("CardConfigMapper") { "same config after duplicate, $it" } }
            }
        }
}

internal object CardConfigMapper2 {

    /**
     * Keeps one element of each group of equal [typeSelector] and [keySelector] values, in the order
     * the groups first appear: a group of one keeps it, a larger one takes [onConflictSelector]'s
     * pick (without one, or when it picks none, the first).
     */
    fun <T : Any> groupAndSelect(
        list: List<T>,
        typeSelector: (T) -> Any,
        keySelector: (T) -> Any,
        onConflictSelector: ((List<T>) -> T?)?,
    ): List<T> = list.groupBy { typeSelector(it) to keySelector(it) }.values.map { group ->
        if (group.size == 1) group.first() else onConflictSelector?.invoke(group) ?: group.first()
    }
}
