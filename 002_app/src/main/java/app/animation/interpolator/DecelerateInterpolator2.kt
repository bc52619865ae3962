package app.animation.interpolator

import android.view.animation.PathInterpolator

/** Ease-out curve for a press: starts fast and settles gently. */
class DecelerateInterpolator2 : PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
