/*
 * Runnable that logs under the renderer's tag, then reports the end of the animator named by key
 * to the native engine for the renderer's layer index.
 */
package com.oplus.vfxsdk.naive.parse

import android.util.Log
import com.oplus.vfxsdk.naive.coe.engine.NativeEngine

class AnimEndRunnable(
    private val renderer: COERenderer,
    private val key: String,
    private val engine: NativeEngine
) : Runnable {
        override fun run() {
            Log.i("VFX:LOG", renderer.TAG + "=>onAnimEnd: java animator $key")
            engine.onAnimEnd(renderer.layerIndex, key)
        }
    }
