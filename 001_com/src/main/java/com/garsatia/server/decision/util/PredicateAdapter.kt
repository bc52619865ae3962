/*
 * Adapts a DatabaseMigrationOrSceneFilter to a Predicate; a null argument fails the cast to Any
 * and throws.
 */
package com.garsatia.server.decision.util

import com.oplus.ums.card.configuration.widget.data.DatabaseMigrationOrSceneFilter
import java.util.function.Predicate

class PredicateAdapter(
    private val function: DatabaseMigrationOrSceneFilter
) : Predicate<Any?> {

    override fun test(t: Any?): Boolean {
        return function(t as Any) as Boolean
    }
}
