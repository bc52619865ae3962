// Stand-in for the smart-view SDK's call-back type, which can't be had (see ISmartViewApi): a call made once the
// SDK's card API is at hand.
package com.oplus.smartsdk

fun interface SmartAPICallback {
    fun onCall(iSmartViewApi: ISmartViewApi)
}
