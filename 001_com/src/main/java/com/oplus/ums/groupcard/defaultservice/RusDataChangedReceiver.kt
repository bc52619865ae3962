/*
 * Keeps at most one listener for the default-services filter on the ROM update client; registering
 * removes the previous listener first.
 */
package com.oplus.ums.groupcard.defaultservice

import android.content.Context
import com.oplus.ums.common.rus.RusClient
import java.util.concurrent.CopyOnWriteArraySet

private const val DEFAULT_SERVICES_FILTER = "app_ums_group_card_default_services"

private var defaultServicesListener: RusClient.DataChangeListener? = null

/** Calls [onChanged] each time the ROM update config delivers a new list of default services, until unregistered. */
fun registerRusDataChangedReceiver(context: Context, onChanged: () -> Unit) {
    // Without this, a second registration would leave two listeners, and each would call
    // onChanged.
    unregisterRusDataChangedReceiver(context)
    RusClient.instance.init()
    val listener = object : RusClient.DataChangeListener {
        override fun onDataChange() = onChanged()
    }
    defaultServicesListener = listener
    // getOrPut creates the filter's set on the first registration. A copy-on-write set can be
    // iterated while listeners are added or removed.
    RusClient.instance.dataChangedCallbacks.getOrPut(DEFAULT_SERVICES_FILTER) { CopyOnWriteArraySet() }.add(listener)
}

fun unregisterRusDataChangedReceiver(context: Context) {
    // The stored listener object is removed; the context is not used.
    defaultServicesListener?.let { RusClient.instance.dataChangedCallbacks[DEFAULT_SERVICES_FILTER]?.remove(it) }
    defaultServicesListener = null
}
