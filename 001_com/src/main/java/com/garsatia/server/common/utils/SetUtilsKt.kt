/*
 * Returns the distinct elements of this list that are absent from the given collection, in hash
 * order; for example, [1,2,2,3] difference [2] gives {1,3}.
 */
package com.garsatia.server.common.utils

infix fun <T> List<T>.difference(iterable: Collection<T>): Set<T> {
      val result = HashMap<T, Int>()
      for (element in this) {
            result[element] = element?.hashCode() ?: 0
      }
      for (element in iterable) {
            result.remove(element)
      }
      return result.keys
}
