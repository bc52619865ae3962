/*
 * Int-valued parameter; setting value notifies the listener only on change.
 */
package com.oplus.vfxsdk.common.parameter

class IntParameter(spec: ParamSpec<Int>, listener: ParamUpdateListener) : ParameterBase<Int>(spec, listener) {
    override fun currentValue(): Any {
        return value
    }
}
