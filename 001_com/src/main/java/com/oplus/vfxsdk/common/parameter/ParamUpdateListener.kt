/*
 * Callback that parameters notify with their new value and name key.
 */
package com.oplus.vfxsdk.common.parameter

import com.oplus.vfxsdk.common.ParamOwner

interface ParamUpdateListener {
    fun onValueChanged(value: Any, key: String)

    /**
     * The default ignores owner and delay and passes the float to onValueChanged.
     */
    fun onParamUpdated(owner: ParamOwner?, key: String, value: Float, delay: Int) {
        onValueChanged(value, key)
    }
}
