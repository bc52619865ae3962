package com.oplus.vfxsdk.common.parameter

/**
 * A parameter of an effect, set from outside and read by the renderer.
 */
interface Parameter<T : Any> {
    val spec: ParamSpec<T>
    var value: T

    fun currentValue(): Any
}
