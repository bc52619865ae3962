// Stand-in for the smart-view SDK's card API, which can't be had: it talks to the vendor's smart engine, a system
// service that renders app cards and that no device here has (SmartViewSdk finds none). Only the members that the
// card SDK's smart engine and its callbacks call.
package com.oplus.smartsdk

import android.content.Context
import android.os.Bundle
import android.view.View

interface ISmartViewApi {
    /** The view of the card keyed "type&cardId&hostId", showing [data]; null when the engine makes none. */
    fun obtainView(context: Context, cardKey: String, data: ByteArray?): View?

    fun updateData(view: View, data: ByteArray)

    fun onVisible(view: View)

    fun onInVisible(view: View)

    fun onRelease(view: View)

    fun onUnsubscribe(cardKey: String)

    fun onSizeChange(view: View, data: Bundle)

    fun setRefreshable(view: View?, allowRefresh: Boolean)

    fun setBindServiceToCPData(cardKey: String, packageName: String, serviceName: String)

    fun getSupportedMorphSize(cardId: Int): MutableList<Int>?
}
