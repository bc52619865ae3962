/*
 * Adapts a two-argument lambda into a Comparator, passing both possibly-null arguments straight
 * through to it.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

/**
 * 自定义比较器，接受一个比较函数作为参数
 * @param comparisonFunction 实际比较两个对象的函数
 */
class FunctionComparator<T>(
    private val comparisonFunction: (a: T?, b: T?) -> Int
) : Comparator<T> {

    override fun compare(a: T?, b: T?): Int {
        return comparisonFunction(a, b)
    }
}
