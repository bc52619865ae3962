// Stand-in for the host seedling SDK's card-service entrance helper, which can't be had: the request by which a host asks the card service to open its channel is the SDK's own, so none is sent here and the answer is that the card service was not asked.
package com.oplus.seedling.sdk.cardservice

import android.content.Context
import android.util.Log

object CardServiceEntranceHelper {
    @JvmStatic
    fun requestDoInitChannelInCardService(context: Context, authority: String): Boolean {
        Log.i("CardServiceEntranceHelper", "requestDoInitChannelInCardService: no card-service request here, authority = $authority")
        return false
    }
}
