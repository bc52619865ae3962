// Stand-in for the MSP SDK's kit information, which can't be had: the MSP kit is an app of the
// vendor's devices, so no kit is installed (empty package name, version 0).
package com.heytap.mspsdk.core

import android.content.Context

class MspKitInfo private constructor() {
    val kitPackageName: String = ""
    val kitVersion: Long = 0L

    companion object {
        @JvmStatic
        fun get(context: Context): MspKitInfo = MspKitInfo()
    }
}
