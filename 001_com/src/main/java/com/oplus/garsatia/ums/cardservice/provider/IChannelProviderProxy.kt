/*
 * Declares a provider call contract and the extras keys that carry the original caller's package
 * name and pid.
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.os.Bundle

interface IChannelProviderProxy {

    /**
     * 支持invoke的通道
     */
    fun call(method: String, arg: String?, extras: Bundle?): Bundle?

    companion object {
        const val KEY_CALLING_PACKAGE = "key_callingPackage"
        const val KEY_CALLING_PID = "key_callingPid"
    }
}
