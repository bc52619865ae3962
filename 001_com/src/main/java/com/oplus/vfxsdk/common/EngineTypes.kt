// Stand-in for the data types of the COE effect engine (a native renderer that can't be had): the
// parsed effect description as the engine's Java side holds it.
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

/** What an animation line animates (a layer, a pass or a uniform). */
@Keep
data class ParamOwner(val name: String, val type: Int)

/** A shader uniform: its name, type and current value. */
@Keep
data class Uniform(val name: String, val type: String, var value: Any?)

/** The uniform values of one named state of a pass. */
@Keep
data class StatusAnim(val name: String, val uniforms: HashMap<String, Any>)

/** A post effect applied after a pass. */
@Keep
data class Effect(val name: String, val params: HashMap<String, Any>)

/** The channels of one uniform: which parts of its value an animation drives. */
@Keep
data class AnimChannelType(val channel: Int, val name: String)

/** Named values that expressions of animation keys read. */
class Expressions {
    val values = HashMap<String, Any>()
}

