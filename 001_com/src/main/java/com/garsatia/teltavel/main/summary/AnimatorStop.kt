package com.garsatia.teltavel.main.summary

import android.animation.Animator

/** Stops a running animator; a null one is left alone. */
fun Animator?.stop() {
    this?.cancel()
}
