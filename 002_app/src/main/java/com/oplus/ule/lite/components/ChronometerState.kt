package com.oplus.ule.lite.components

/** Whether a chronometer text is counting. */
enum class ChronometerState {
    START,
    STOP,
}
