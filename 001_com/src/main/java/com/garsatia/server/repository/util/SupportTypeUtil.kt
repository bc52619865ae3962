package com.garsatia.server.repository.util

/** The text without its white space, as a upk's card-config lists its sizes ("1, 2,3"). */
fun String.removeWhitespace(): String = filterNot { it.isWhitespace() }

/**
 * The card sizes of a upk's "support" list that this entry and platform show: numbers only; size 6
 * needs platform version 1001001 and the entry's bit 0x100, as the seedling intents' size adapter
 * checks it.
 */
fun List<String>.filterSupportTypes(supportEntry: Int, platformVersion: Long?): Set<Int> =
    mapNotNull { it.toIntOrNull() }.filterTo(LinkedHashSet()) { type ->
        type != 6 || ((platformVersion ?: 0L) >= 1001001L && supportEntry > 0 && supportEntry and 0x100 == 0x100)
    }
