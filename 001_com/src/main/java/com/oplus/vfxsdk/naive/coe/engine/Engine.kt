// Stand-in for the native side of the COE effect engine (a renderer that can't be had): it keeps
// the layers, the surface and the messages, and draws nothing.
package com.oplus.vfxsdk.naive.coe.engine

import android.view.Surface
import com.oplus.vfxsdk.common.api.Play
import java.util.concurrent.ConcurrentHashMap

/** A message from the effect to its host. */
data class Message(val what: String, val data: String?)

/** One layer of an effect; the plays of its animations by name. */
abstract class BaseRenderer {
    var animators: Map<String, Play>? = null

    /** hands the frame's changes to the engine */
    open fun flush() {}
}

/** The surface the engine draws on, its frame rate and whether it runs. */
class RendererHost {
    @Volatile
    var surface: Surface? = null
    var width = 0
    var height = 0
    var fps = 60
        private set

    fun setFPS(fps: Int) {
        this.fps = fps
    }

    /** Whether the host's screen lets the engine draw (between its start and stop). */
    var isRunning = false
        private set

    fun startEngine() {
        isRunning = true
    }

    fun stopEngine() {
        isRunning = false
    }
}

/** The native engine's side of the animations: which ones run, by layer. */
class NativeEngine {
    val runningAnimations = ConcurrentHashMap<Int, MutableSet<String>>()

    fun onAnimStart(layerIndex: Int, key: String) {
        runningAnimations.getOrPut(layerIndex) { ConcurrentHashMap.newKeySet() }.add(key)
    }

    fun onAnimEnd(layerIndex: Int, key: String) {
        runningAnimations[layerIndex]?.remove(key)
    }
}
