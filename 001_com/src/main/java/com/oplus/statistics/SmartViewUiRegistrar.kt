/*
 * Reads one payload differently per call: as the source of log text chosen by type, or as a card
 * engine whose UI callback onCall registers.
 */
package com.oplus.statistics

import android.os.DeadObjectException
import smartcard.AppDragonFlyCardEngine
import smartcard.UiCallbackListener
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import com.oplus.statistics.data.SettingKeyDataBean
import com.oplus.statistics.util.Supplier

class SmartViewUiRegistrar(val payload: Any, val type: Int) : Supplier, SmartAPICallback {

    override fun get(): Any {
        return when(type) {
            // Type 0 reads a setting-key bean; every other type, such as 1, reads a dead-object
            // exception.
            0 -> "onSettingKeyUpdate logTag:${(payload as SettingKeyDataBean).logTag}, eventID:${payload.eventID}, keys:${payload.logMap}"
            else -> {
                "insert DeadObjectException:${payload as DeadObjectException}"
            }
        }
    }

    override fun onCall(api: ISmartViewApi) {
        val engine = payload as AppDragonFlyCardEngine
        api.registerUiCallback(engine.uiCallbackKey, UiCallbackListener(engine))
    }
}
