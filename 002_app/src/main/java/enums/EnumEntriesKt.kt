package enums

/**
 * 返回包装给定枚举常量数组的 [enums.EnumEntries] 实例。
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
