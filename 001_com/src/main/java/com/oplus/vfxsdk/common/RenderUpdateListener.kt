/*
 * Runs per-frame animation updates. onUpdate advances each playing animator in activeAnimators,
 * calls the injected flush callback, then drops animators that have stopped playing. The early
 * return checks animators, not activeAnimators, so nothing runs while animators is empty.
 */
package com.oplus.vfxsdk.common

import android.annotation.SuppressLint
import android.os.Trace
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class RenderUpdateListener(val flush: () -> Unit) {

    val activeAnimators = CopyOnWriteArrayList<Animator>()

    val animators = CopyOnWriteArrayList<Animator>()

    private val animatorMap = ConcurrentHashMap<Int, ConcurrentHashMap<Int, Animator>>()

    @SuppressLint("UnclosedTrace")
    fun onUpdate(frameTime: Double) {
        if (animators.isEmpty()) {
            return
        }
        Trace.beginSection("Animator.onUpdate")
        val iterator: Iterator<Animator> = activeAnimators.iterator()
        while (iterator.hasNext()) {
            val animator = iterator.next()
            if (animator.isPlay()) {
                animator.onUpdate(frameTime)
            }
        }
        Trace.endSection()
        Trace.beginSection("Animator.flush")
        flush()
        // 播放结束从活跃的动效中去除
        activeAnimators.removeIf { !it.isPlay() }
        Trace.endSection()
    }
}
