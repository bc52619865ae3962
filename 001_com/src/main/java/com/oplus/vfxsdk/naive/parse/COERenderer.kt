// Stand-in for a layer renderer of the COE effect engine (a native renderer that can't be had): the
// layer it draws and the animations bound to it.
package com.oplus.vfxsdk.naive.parse

import com.oplus.vfxsdk.common.AnimatorNative
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import selrilio.PropertyUpdater

/** A layer of the effect description. */
data class Layer(val id: String, val name: String = "")

class COERenderer(val layer: Layer, val layerIndex: Int) : BaseRenderer() {
    val TAG = "COERenderer(${layer.id})"
    val animator = AnimatorNative()
    var builtinUpdate: PropertyUpdater? = null
}

/** Splits an animation key "node.track" into its parts. */
object AnimKeyParser {
    private val keyRegex = Regex("^([^.]+)\\.([^.]+)$")

    fun match(key: String): MatchResult? = keyRegex.find(key)
}
