/*
 * Provides an order-insensitive comparison of two collections and a hash-based difference of two
 * lists.
 */
package com.oplus.ums.card.common

object CollectionUtils {

    /**
     * 判断两个列表是否具体相同元素，不关注顺序
     */
    @JvmStatic
    fun <T> isSameElements(compare1: Collection<T>, compare2: Collection<T>): Boolean {
        if (compare1.size != compare2.size) {
            return false
        }
        val sub1 = compare1 - compare2.toSet()
        val sub2 = compare2 - compare1.toSet()
        // Both differences must be empty and every element must occur equally often, so
        // [1,1,2] vs [1,2,2] returns false.
        return sub1.isEmpty() && sub2.isEmpty() &&
            compare1.groupingBy { it }.eachCount() == compare2.groupingBy { it }.eachCount()
    }

    @JvmStatic
    fun <T> subtract(source: ArrayList<T>, target: ArrayList<T>): ArrayList<T> {
        val resultList = ArrayList<T>()
        val maxSize = source.size.coerceAtLeast(target.size)
        val hashMap = HashMap<T, Int>(maxSize)
        for (t in target) {
            hashMap[t] = 1
        }
        // 从集合A中遍历，寻找不包含在B中的元素
        for (s in source) {
            if (hashMap[s] == null) {
                resultList.add(s)
            }
        }
        return resultList
    }
}
