package calculator

/** A local decision point's score calculation, which [com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.CalculateManager] runs in the background. */
interface ScoreCalculator {
    fun toCalculate()
}
