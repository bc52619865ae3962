package strategy

import calculate.ScoreStrategy
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.CalculateManager
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import model.ServiceScoreResult

/**
 * The default strategy: a service scores by the user's habits that the strategies weigh, its own
 * ("habit_service") or its app's ("habit_app", the app of the package mapping config), at the
 * moment of the decision ([CalculateManager.prepare]).
 */
open class StrategyDefault : ScoreStrategy {

    override fun calculate(
        serviceId: String,
        habitType: String,
        strategies: List<StrategyConfig.Strategy>
    ): Map<String, List<Float>> {
        val habits = CalculateManager.habits[habitType]
        val scores = LinkedHashMap<String, List<Float>>()
        for (strategy in strategies) {
            val dtType = strategy.dtType ?: continue
            val candidate = if (dtType == "habit_app") PackageMappingUpdater.getPackageName(serviceId) else serviceId
            val habit = habits?.get(candidate) ?: 0f
            scores[dtType] = listOf(habit * strategy.weight, habit)
        }
        return scores
    }

    override fun applyDefault(score: ServiceScoreResult) {
        LogUtils2.debug("DT_Calculate_StrategyDefault") { "default calculateGeneral do nothing. serviceResult:$score" }
    }
}
