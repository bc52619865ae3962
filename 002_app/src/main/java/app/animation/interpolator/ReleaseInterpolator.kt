package app.animation.interpolator

import android.view.animation.PathInterpolator

/** Curve for a release: eases in and out, so the view springs back without a jump. */
class ReleaseInterpolator : PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
