// Stand-in for the native side of a layer's animations in the COE effect engine (a native renderer
// that can't be had): the tracks of the layer and the animators bound to them.
package com.oplus.vfxsdk.common

import selrilio.PropertyUpdater

class AnimatorNative {
    internal val tracks = ArrayList<AnimLine>()
    val trackData = HashMap<String, FloatArray>()
    internal val bindings = ArrayList<Pair<Animator, AnimLine>>()

    internal fun addTrack(animLine: AnimLine, tracks: ArrayList<AnimLine>, trackData: HashMap<String, FloatArray>) {
        tracks.add(animLine)
        trackData[animLine.key] = FloatArray(animLine.animKeys.size) { animLine.animKeys[it].value }
    }

    internal fun bindAnimator(animator: Animator, animLine: AnimLine, update: PropertyUpdater?) {
        animLine.update = update
        bindings.add(animator to animLine)
    }
}
