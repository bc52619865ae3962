/*
 * Wraps a Kotlin lambda as a java.util.function.Function, casting each result to
 * CardLoadTrackEvent.
 */
package com.garsatia.fundation.internal.track

import java.util.function.Function

class Function1Adapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any {
        return function(t) as CardLoadTrackEvent
    }
}
