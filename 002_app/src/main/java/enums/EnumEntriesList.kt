/*
 * Wraps an enum constant array as a read-only list indexed by ordinal, so contains, indexOf and
 * lastIndexOf check only the slot at the element's ordinal instead of scanning. get bounds-checks
 * explicitly before indexing.
 */
package enums

import java.io.Serializable

/**
 * 枚举项列表的实现。
 * 列表的枚举条目按数组维护，并按 ordinal 属性的升序进行索引。
 * [contains]、[indexOf]、[lastIndexOf] 通过序数直接定位，复杂度为 O(1) 而不是 O(N)。
 */
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>,
    Serializable {
    override val size: Int get() = entries.size

    // getOrNull 避免在序数超出数组范围时抛出 AIOOBE。
    public fun containsElement(element: T): Boolean = entries.getOrNull(element.ordinal) == element

    override operator fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    public fun indexOfElement(element: T): Int {
        val ordinal = element.ordinal
        // A constant whose ordinal is past the end, or whose slot holds a different constant,
        // yields -1. For example, ordinal 2 in a two-element array gives -1.
        return if (entries.getOrNull(ordinal) != element) -1 else ordinal
    }

    // 枚举项的顺序与它们的序数匹配。
    public fun lastIndexOfElement(element: T): Int {
        return indexOf(element)
    }

    override fun contains(element: T): Boolean {
        return containsElement(element)
    }
    override fun indexOf(element: T): Int = indexOfElement(element)
    override fun lastIndexOf(element: T): Int = lastIndexOfElement(element)
}
