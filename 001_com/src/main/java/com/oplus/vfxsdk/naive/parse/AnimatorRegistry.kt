/*
 * Builds one Animator for each entry of animParams and registers it under its value's name. For
 * each anim line, it finds the COERenderer whose layer id equals the line's node id. When the key
 * yields a track name, it adds a track to that renderer's native animator, and then it binds the
 * shared Animator to it. Lines with no matching renderer are skipped.
 */
package com.oplus.vfxsdk.naive.parse

import android.util.Log
import com.oplus.vfxsdk.common.AnimatorNative
import com.oplus.vfxsdk.common.AnimatorValue
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.common.Expressions
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import java.util.concurrent.CopyOnWriteArrayList

class AnimatorRegistry {

    val animators = HashMap<String, Animator>()


    fun bindAnimators(
        layers: CopyOnWriteArrayList<BaseRenderer>,
        animParams: HashMap<String, AnimatorValue>,
        expressions: Expressions,
        iLinkProxy: LinkProxy
    ) {
        for (value in animParams) {
            //为全局动画绑定layer
            val animator = Animator(value.value, expressions, iLinkProxy)
            for (animLine in value.value.animLines) {
                val renderer =
                    layers.firstOrNull { (it as COERenderer).layer.id == animLine.nodeId }
                if (renderer is COERenderer) {
                    val nativeAnimator = renderer.animator as AnimatorNative
                    val find = AnimKeyParser.match(animLine.key)
                    find?.groups?.let {
                        if (it.size == 3) {
                            val trackName = it[2].toString()
                        }
                    }

                    // The track name is the part after the first dot, or the whole key if there is
                    // no dot. For example, "pos.x" gives "x", "alpha" stays "alpha", and "pos."
                    // gives an empty name, so no track is added.
                    val trackName = if(animLine.key.contains("."))animLine.key.split(".")[1] else animLine.key
                    if (trackName.isNotEmpty()) {
                        nativeAnimator.addTrack(animLine, nativeAnimator.tracks, nativeAnimator.trackData)
                    }
                    nativeAnimator.bindAnimator(animator, animLine, renderer.builtinUpdate)
                }
            }
            // init runs only after every line has been bound.
            animator.init()
            putAnimator(value.value.name, animator)
        }
    }

    fun putAnimator(key: String, animator: Animator) {
        Log.i("VFX:COEAnimator", "putAnim:${key}")
        // A repeated name replaces the animator stored earlier.
        animators[key] = animator
    }
}
