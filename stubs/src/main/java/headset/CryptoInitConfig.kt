// Stand-in for the vendor crypto SDK's init options, which can't be had (the SDK's renamed package): the server's
// public key (appKey), each business's server address and the session options.
package headset

import android.content.Context

class CryptoInitConfig(builder: Builder) {
    val context: Context = builder.context
    val appKey: String? = builder.appKey
    val bizMap: Map<String, String> = HashMap(builder.bizMap)
    val configs: List<SessionConfig> = ArrayList(builder.configs)

    class Builder(val context: Context) {
        var appKey: String? = null
        var bizMap: Map<String, String> = emptyMap()
        var configs: List<SessionConfig> = emptyList()
    }
}
