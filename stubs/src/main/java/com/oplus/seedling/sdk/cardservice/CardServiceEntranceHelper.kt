// Small working replacement for the host seedling SDK's card-service entrance helper, which can't be had: it asks the card service's client provider to open the channel of the entrance's authority and answers what the card service answers.
package com.oplus.seedling.sdk.cardservice

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log

object CardServiceEntranceHelper {
    private val CARD_SERVICE_CLIENT_PROVIDER = Uri.parse("content://com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider")

    @JvmStatic
    fun requestDoInitChannelInCardService(context: Context, authority: String): Boolean {
        val extras = Bundle().apply { putString("key_callingPackage", context.packageName) }
        val result = runCatching {
            context.contentResolver.call(CARD_SERVICE_CLIENT_PROVIDER, "initEntranceChannel", authority, extras)
        }.onFailure { Log.w("CardServiceEntranceHelper", "requestDoInitChannelInCardService failed: $it") }.getOrNull()
        return result?.getBoolean("initEntranceChannelResult") == true
    }
}
