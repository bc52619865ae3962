package com.oplus.vfxsdk.common.parameter

/**
 * for param value changed
 *
 * @param spec the param spec
 * @param listener param value changed listener
 */
abstract class ParameterBase<T : Any>(override val spec: ParamSpec<T>, private val listener: ParamUpdateListener) :
        Parameter<T> {
    override var value: T = spec.defaultValue
        set(value) {
            if (field != value) {
                field = value
                listener.onValueChanged(value, spec.name)
            }
        }
}
