package com.oplus.vfxsdk.common

/**
 * One key of an animation line: its time, value and interpolation type; cacheValue keeps the value
 * computed for the current frame.
 */
interface AnimKeyFrame {
    val time: Float
    var value: Float
    val type: String
    var cacheValue: Float
}
