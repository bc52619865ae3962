/*
 * Keyframe record implementing AnimKeyFrame, with fixed time, type and curve data but mutable
 * value, cached value, expression and interpolator.
 */
package com.oplus.vfxsdk.common

import android.animation.TimeInterpolator

import androidx.annotation.Keep

@Keep
data class AnimKey(
    override val time: Float,
    override var value: Float,
    override val type: String,
    override var cacheValue: Float,
    val ipol: String,
    val bezier: FloatArray,
    val spring: FloatArray,
    var expr: String? = null,
    var interpolator: TimeInterpolator? = null
) : AnimKeyFrame
