package com.garsatia.server.repository.util

import mapping.EntryMask

/** Turns the server's entry names and card sizes into the forms the service cache keeps. */
object SupportUtil {
    /** The supportEntry mask of [entries]: the OR of each known entry name's bit (0 for none). */
    fun joinEntries(entries: List<String>?): Int =
        entries.orEmpty().fold(0) { mask, name -> mask or (EntryMask.nameToEntryMap[name.lowercase()] ?: 0) }

    /** The sizes without blanks and padding, comma-separated: " 2, 4," gives "2,4". */
    fun formatSize(sizes: String): String = sizes.split(",").map { it.trim() }.filter { it.isNotEmpty() }.joinToString(",")
}

/** The supportEntry mask of these entry names ([SupportUtil.joinEntries]). */
fun List<String>?.toSupportEntry(): Int = SupportUtil.joinEntries(this)
