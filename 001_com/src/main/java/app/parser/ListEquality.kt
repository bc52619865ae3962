/*
 * Compares two lists by size and distinct contents only, so [a, a, b] and [a, b, b] count as
 * equal.
 */
package app.parser

import kotlin.jvm.JvmStatic

object ListEquality {

    @JvmStatic
    fun containsSameElements(compare1: List<*>, compare2: ArrayList<*>): Boolean {
        if (compare1.size != compare2.size) {
            return false
        }

        val set1 = compare1.toSet()
        val set2 = compare2.toSet()
        if (set1.size != set2.size) {
            return false
        }
        if (set1.containsAll(set2)) {
            return true
        }
        return false
    }
}
