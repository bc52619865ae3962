package app

import com.garsatia.server.decision.result.SceneDecisionProvider
import java.util.function.Predicate

/**
 * Type 0 tests with the function directly; any other type delegates to
 * SceneDecisionProvider.invokeLocationPredicate.
 */
class FilterPredicate(private val type: Int, private val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return when (type) {
            0 -> function(t)
            else -> SceneDecisionProvider.invokeLocationPredicate(t, function)
        }
    }
}
