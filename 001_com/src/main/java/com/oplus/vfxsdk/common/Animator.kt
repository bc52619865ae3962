// Stand-in for the animator of the COE effect engine (a native renderer that can't be had): a clock
// over the animation's length that the render loop advances and that reports progress.
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.common.api.ApiCallback

class Animator internal constructor(
    private val value: AnimatorValue,
    val expressions: Expressions,
    val linkProxy: ApiCallback
) {
    enum class AnimMode { ONCE, LOOP, REVERSE }

    var mAnimMode: AnimMode = AnimMode.ONCE

    private var duration = 0f
    private var time = 0f
    private var target = -1f
    private var playing = false
    private var lastFrameTime = -1.0
    private var endListener: (() -> Unit)? = null
    private var updateListener: ((Float) -> Unit)? = null

    fun init() {
        duration = value.animLines.maxOfOrNull { it.lastTime } ?: 0f
        time = 0f
    }

    fun isPlay(): Boolean = playing

    fun play() {
        target = -1f
        playing = true
        lastFrameTime = -1.0
    }

    fun playTo(time: Float) {
        target = time.coerceIn(0f, duration)
        playing = true
        lastFrameTime = -1.0
    }

    fun pause() {
        playing = false
    }

    fun stop() {
        playing = false
        time = 0f
    }

    fun restart(play: Boolean) {
        time = 0f
        if (play) play() else playing = false
        updateListener?.invoke(time)
    }

    fun seekTo(time: Float) {
        this.time = time.coerceIn(0f, duration)
        updateListener?.invoke(this.time)
    }

    /** jumps to the next key time after the current one, or to the end */
    fun seekNext() {
        val next = value.animLines.flatMap { line -> line.animKeys.map { it.time } }.filter { it > time }.minOrNull()
        seekTo(next ?: duration)
    }

    fun seekToEnd() = seekTo(duration)

    fun setAnimEndListener(listener: () -> Unit) {
        endListener = listener
    }

    fun setAnimUpdateListener(listener: (Float) -> Unit) {
        updateListener = listener
    }

    /** advances the clock to the render loop's frame time (milliseconds) */
    fun onUpdate(frameTime: Double) {
        if (!playing) return
        val delta = if (lastFrameTime < 0) 0f else ((frameTime - lastFrameTime) / 1000.0).toFloat()
        lastFrameTime = frameTime
        time += delta
        val end = if (target >= 0) target else duration
        if (time >= end) {
            if (mAnimMode == AnimMode.LOOP && target < 0 && duration > 0) {
                time %= duration
            } else {
                time = end
                playing = false
                updateListener?.invoke(time)
                endListener?.invoke()
                return
            }
        }
        updateListener?.invoke(time)
    }
}
