// Stand-in for the smart-view SDK's entry, which can't be had: the SDK binds the vendor's smart engine service,
// which no device here has, so it finds no card API and the card SDK's app cards report that no engine loaded them.
package com.oplus.smartsdk

import android.content.Context

object SmartViewSdk {
    /** The smart engine's card API for [context]'s app; null: there is no smart engine here. */
    fun getSmartViewApi(context: Context): ISmartViewApi? = null
}
