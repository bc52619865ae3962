// Stand-in for the client of the vendor's config kit (a system app that serves configs to the apps of
// a device over IPC), which can't be had: there is no kit here, so kit mode is never available.
package com.heytap.nearx.tangramconfig.kit

import android.content.Context
import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse
import com.heytap.nearx.tangramconfig.kit.bean.GatewayIpcInfo

interface DataCallback<T> {
    fun callback(data: T?)
    fun onFailed(error: Throwable, data: T?) {}
}

object KitSdk {
    private fun noKit() = IllegalStateException("no config kit on this device")

    @JvmStatic
    fun isMspSupportCloudCtrl(context: Context): Boolean = false

    @JvmStatic
    fun getConfigData(context: Context, productId: String, json: String, callback: DataCallback<ConfigIpcResponse>) =
        callback.onFailed(noKit(), null)

    @JvmStatic
    fun checkUpdateConfig(context: Context, productId: String, json: String?, callback: DataCallback<Boolean>) =
        callback.onFailed(noKit(), false)

    @JvmStatic
    fun gatewayUpdate(context: Context, productId: String, info: GatewayIpcInfo, callback: DataCallback<String>) =
        callback.onFailed(noKit(), null)
}
