/*
 * Provides shared empty arrays and binary searches over the sorted prefix of int and long arrays.
 * Both searches assume the first size elements are in ascending order. On a miss they return the
 * bitwise inverse of the insertion point, which is always negative, so callers get the slot back
 * with inv().
 */
package app.util2

object ArrayUtils {
    @JvmField
    val EMPTY_INTS: IntArray = IntArray(0)
    @JvmField
    val EMPTY_LONGS: LongArray = LongArray(0)
    @JvmField
    val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls<Any>(0)
    
    // Returns the index of key within the first size elements, or the inverted insertion point.
    @JvmStatic
    fun binarySearchInt(size: Int, key: Int, array: IntArray): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows Int.
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            if (midVal < key) {
                low = mid + 1
                continue
            }
            if (midVal <= key) {
                return mid
            }
            high = mid - 1
        }
        // For example, searching for 5 in [1, 3, 7] ends with low 2 and returns -3.
        return low.inv()
    }
    
    /**
     * Works the same as binarySearchInt, but takes its parameters in a different order.
     */
    @JvmStatic
    fun binarySearchLong(key: Long, array: LongArray, size: Int): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            if (midVal < key) {
                low = mid + 1
                continue
            }
            if (midVal <= key) {
                return mid
            }
            high = mid - 1
        }
        return low.inv()
    }
}
