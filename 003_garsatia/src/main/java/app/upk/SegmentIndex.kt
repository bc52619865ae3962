/*
 * Binary search over an IntArray range, returning the index found or -(insertion point) - 1, used
 * to find the segment holding a byte position.
 */
package app.upk

import okio.SegmentedByteString

abstract class SegmentIndex {

  companion object {

    @JvmStatic
    fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
      var left = fromIndex
      var right = toIndex - 1
      while (left <= right) {
        val mid = (left + right) ushr 1
        val midValue = this[mid]
        if (midValue < value) {
          left = mid + 1
        } else if (midValue > value) {
          right = mid - 1
        } else {
          return mid
        }
      }
      // Not found: encode the insertion point.
      return -left - 1
    }

    @JvmStatic
    fun SegmentedByteString.segmentIndexOf(pos: Int): Int {
      // With directory ends [3, 7], pos 2 finds 3 at index 0, while pos 3 misses 4 and gets -2,
      // which inv() turns into segment 1.
      val i = directory.binarySearch(pos + 1, 0, segments.size)
      return if (i < 0) i.inv() else i
    }

  }

}
