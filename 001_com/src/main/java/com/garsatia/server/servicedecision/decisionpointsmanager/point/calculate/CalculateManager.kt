package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate

import calculator.ScoreCalculator
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 计算管理者
 */
object CalculateManager {

    /**
     * 计算者 K -> V
     * 维护所有的计算者，方便统一调度计算
     */
    @JvmField
    val calculators: LinkedHashMap<Any, ScoreCalculator> = linkedMapOf()

    /**
     * 异步执行所有计算者的计算
     */
    @JvmStatic
    fun asyncCalculateLogicTask() {
        // Runs off the caller's thread on the computation dispatcher. The map is iterated without
        // a lock, so adding or removing calculators while this runs can throw
        // ConcurrentModificationException.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            calculators.forEach {
                // Calculators run one after another in insertion order, since the map is a
                // LinkedHashMap.
                it.value.toCalculate()
            }
        }
    }
}
