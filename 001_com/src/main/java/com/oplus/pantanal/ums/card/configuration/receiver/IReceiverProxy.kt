package com.oplus.pantanal.ums.card.configuration.receiver

import android.content.Context
import android.content.Intent

/**
 * A broadcast's handling that a host receiver hands on, as IProviderCallProxy does for a
 * provider's calls. Written from its implementors.
 */
interface IReceiverProxy {
    fun onReceive(context: Context?, intent: Intent?)
}
