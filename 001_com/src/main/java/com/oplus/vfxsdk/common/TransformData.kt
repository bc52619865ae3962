/*
 * Immutable transform description: float arrays for layout, scale and rotation, with optional
 * layout expressions, margin, padding, and position and alignment strings.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class TransformData(
    val layout: Array<Float>,
    val layout_expr: Array<String>?,
    val scale: Array<Float>,
    val rotate: Array<Float>,
    val margin: Array<Float>? = null,
    val padding: Array<Float>? = null,
    val positionType: String? = null,
    val valign: String? = null,
    val halign: String? = null
)
