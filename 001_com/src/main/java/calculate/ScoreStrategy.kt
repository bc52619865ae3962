package calculate

import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import model.ServiceScoreResult

/** How a service's habit score is calculated (the strategy types of the strategy config). */
interface ScoreStrategy {

    /**
     * [serviceId]'s scores for one habit event type ([app.decision.calc.StrategyKeys]): for each
     * habit that [strategies] weigh, the weighted score first.
     */
    fun calculate(serviceId: String, habitType: String, strategies: List<StrategyConfig.Strategy>): Map<String, List<Float>>

    /** Gives [score] its strategy's default when no service of its intent has a habit. */
    fun applyDefault(score: ServiceScoreResult)
}
