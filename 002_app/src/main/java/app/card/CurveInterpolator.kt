package app.card

import android.view.animation.PathInterpolator

/** A cubic Bezier timing curve; without control points it is the standard ease in-out curve. */
open class CurveInterpolator @JvmOverloads constructor(
    controlX1: Float = 0.33f,
    controlY1: Float = 0.0f,
    controlX2: Float = 0.67f,
    controlY2: Float = 1.0f
) : PathInterpolator(controlX1, controlY1, controlX2, controlY2)
