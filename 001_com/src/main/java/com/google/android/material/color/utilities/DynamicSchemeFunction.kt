package com.google.android.material.color.utilities

import java.util.function.Function

/**
 * Java function whose behaviour is selected by [type]: types 0 and 1 resolve a color from
 * [MaterialDynamicColors] for a [DynamicScheme], any other type invokes [target] as a function.
 *
 * @see Function
 */
public class DynamicSchemeFunction(@JvmField val target: Any?, @JvmField val type: Int) : Function<Any?, Any?> {

    override fun apply(scheme: Any?): Any? {
        return when (type) {
            // Types 0 and 1 call different MaterialDynamicColors helpers; any other type treats
            // target as a one-argument function.
            0 -> MaterialDynamicColors.X0(target as MaterialDynamicColors, scheme as DynamicScheme)
            1 -> MaterialDynamicColors.h1(target as MaterialDynamicColors, scheme as DynamicScheme)
            else -> {
                (target as (Any?) -> Any?).invoke(scheme)
            }
        }
    }
}
