package app.layout

import android.view.animation.PathInterpolator

/** The brief's standard easing for fades and moves: a quick start that slows into the end. */
class AnimInterpolator : PathInterpolator(0.4f, 0f, 0.2f, 1f)
