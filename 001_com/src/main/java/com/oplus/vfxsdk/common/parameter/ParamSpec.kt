/*
 * Describes one parameter: name and default value, with interpolator, duration, delay and ipol
 * settings.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.TimeInterpolator

data class ParamSpec<T>(
    val name: String, val defaultValue: T,
    var interpolator: TimeInterpolator,
    val duration: Long,
    val delay: Long = 0,
    val ipol: String = "bezier"
)
