package com.oplus.vfxsdk.common.parameter

/**
 * for param value changed
 *
 * @param spec the param spec
 * @param listener param value changed listener
 */
class FloatParameter(
    spec: ParamSpec<Float>, listener: ParamUpdateListener
) : ParameterBase<Float>(spec, listener) {
    override fun currentValue(): Any {
        return value
    }
}
