package com.google.android.material.color.utilities

import java.util.function.Function

/**
 * Java function whose behaviour is selected by [type]: types 0 and 1 return the highest surface
 * of a [DynamicScheme], any other type invokes [target] as a function.
 *
 * @see Function
 */
public class HighestSurfaceFunction(@JvmField val target: Any?, @JvmField val type: Int) : Function<Any?, Any?> {

    override fun apply(scheme: Any?): Any? {
        return when (type) {
            // Types 0 and 1 behave the same; any other type requires target to be a one-argument
            // function, or the cast fails.
            0 -> (target as MaterialDynamicColors).highestSurface(scheme as DynamicScheme)
            1 -> (target as MaterialDynamicColors).highestSurface(scheme as DynamicScheme)
            else -> {
                (target as (Any?) -> Any?).invoke(scheme)
            }
        }
    }
}
