package com.google.android.material.color.utilities

import java.util.function.Function

/**
 * Java function whose behaviour is selected by [type]: type 0 returns the highest surface
 * of a [DynamicScheme], any other type invokes [target] as a function.
 *
 * @see Function
 */
public class TrackFunction(@JvmField val target: Any?, @JvmField val type: Int) : Function<Any?, Any?> {

    override fun apply(scheme: Any?): Any? {
        return when (type) {
            // Only type 0 casts target to MaterialDynamicColors; a wrong target type fails with a
            // cast exception.
            0 -> (target as MaterialDynamicColors).highestSurface(scheme as DynamicScheme)
            else -> {
                (target as (Any?) -> Any?).invoke(scheme)
            }
        }
    }
}
