package strategy

import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.CalculateManager
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater
import model.ServiceScoreResult

/**
 * The ordered services' strategy ("strategy_order"): besides its own habits, a service scores by
 * the habits of the services that the order mapping config maps to it, each by its weight; with
 * no habit at all, the services rank by their configured service_order.
 */
class StrategyOrder : StrategyDefault() {

    override fun calculate(
        serviceId: String,
        habitType: String,
        strategies: List<StrategyConfig.Strategy>
    ): Map<String, List<Float>> {
        val scores = LinkedHashMap(super.calculate(serviceId, habitType, strategies))
        val habits = CalculateManager.habits[habitType]
        OrderMappingUpdater.configLock.readLock().lock()
        try {
            OrderMappingUpdater.config?.mapping?.firstOrNull { it.serviceId == serviceId }?.mapping?.forEach {
                val habit = habits?.get(it.orderServiceId) ?: 0f
                scores["order_${it.orderServiceId}"] = listOf(habit * it.weight, habit)
            }
        } finally {
            OrderMappingUpdater.configLock.readLock().unlock()
        }
        return scores
    }

    override fun applyDefault(score: ServiceScoreResult) {
        val order = StrategyConfigUpdater.getStrategies().firstOrNull { it.strategyType == "strategy_order" }
            ?.serviceConfigList?.firstOrNull { it.serviceId == score.serviceId }?.serviceOrder ?: 0
        if (order > 0) {
            // The first in order gets the highest default score.
            score.score = 1f / order
            score.code = 0
        } else {
            super.applyDefault(score)
        }
    }
}
