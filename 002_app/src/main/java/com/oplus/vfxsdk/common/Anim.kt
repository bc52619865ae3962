/*
 * Holds one animation's settings: uniform name, type, Bezier curve, target value and duration.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class Anim(
    val uniformName: String,
    val type: String,
    val bezier: Array<Float>,
    val value: Any,
    val duration: Long
)
