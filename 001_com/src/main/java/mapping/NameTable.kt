package mapping

/** The entry names of each entrance bit, the reverse of [EntryMask.nameToEntryMap]. */
object NameTable {
    @JvmField
    val entryToNameMap: Map<Int, Array<String>> = EntryMask.nameToEntryMap.entries
        .groupBy({ it.value }, { it.key }).mapValues { it.value.toTypedArray() }
}
