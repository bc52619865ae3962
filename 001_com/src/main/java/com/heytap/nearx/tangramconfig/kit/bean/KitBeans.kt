// Stand-in for the beans of the config kit's IPC (see KitSdk), which can't be had.
package com.heytap.nearx.tangramconfig.kit.bean

class ConfigIpcData(
    val configCode: String,
    val fileType: Int = 0,
    val versionCode: Int = 0,
    val configMaxVersion: Int = 0,
    val content: String? = null,
    val configUrl: String? = null
)

class ConfigIpcResponse(val productId: String? = null, val productMaxVersion: Int? = null, val configDatas: List<ConfigIpcData>? = null)

class GatewayIpcInfo {
    var productId: String = ""
    var productMaxVersion: Int = 0
    val extraParmaMap: MutableMap<String, String> = mutableMapOf()
}
