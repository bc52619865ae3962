package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate

import calculator.ScoreCalculator
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.utils.DTUtil
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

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
     * The user's habits at the last [prepare]: by event type, the score of each service or app.
     */
    @Volatile
    @JvmField
    var habits: Map<String, Map<String, Float>> = emptyMap()

    /**
     * Reads the user's habits at this moment from DeepThinker, before a decision scores services
     * by them.
     */
    @JvmStatic
    fun prepare() {
        val dtUtil = DTUtil.instance ?: synchronized(DTUtil::class.java) {
            DTUtil.instance ?: DTUtil().also { DTUtil.instance = it }
        }
        habits = dtUtil.getHabitResultFromDT(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt())
    }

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
