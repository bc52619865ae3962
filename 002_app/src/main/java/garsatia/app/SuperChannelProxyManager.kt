/*
 * Caches one ClientProxy per component and entrance, under names like "componentName_entrance",
 * created through the IServerBusiness given to setServerBusiness. getClientProxy returns a cached
 * proxy or creates and caches one; creation needs a server business plus non-empty component and
 * package names, and takes its authority from the component's content provider.
 * destroyAllClientProxy destroys each cached proxy and then clears the server business, so
 * setServerBusiness must be called again before new proxies can be made.
 */
package garsatia.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.oplus.seedling.common.log.SDPLog as AppInfo2
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import context.AppContextHolder
import logging.LogHelper.Companion.logInfo
import garsatia.app.bean.CardViewInfo
import java.util.concurrent.ConcurrentHashMap

object SuperChannelProxyManager {

    private const val TAG = "SuperChannelProxyManager"

    private const val SUPER_CLIENT_NAME_SPLIT = "_"

    /**
     * ConcurrentHashMap rejects null values, so a null proxy cannot be cached.
     */
    private val clientProxyMap: ConcurrentHashMap<String, ClientProxy?> by lazy {
        ConcurrentHashMap<String, ClientProxy?>()
    }

    /**
     * Shared state: set by setServerBusiness, cleared by destroyAllClientProxy.
     */
    private var channelServerBusiness: IServerBusiness? = null

    private fun createClientProxy(cardViewInfo: CardViewInfo, entrance: Int): ClientProxy? {
        AppInfo2.logInfo(TAG, "createClientProxy, cardConfigInfo:$cardViewInfo")
        if (channelServerBusiness == null) {
            AppInfo2.logInfo(TAG, "serverBusiness is null when createClientProxy in super channel")
            return null
        }
        val componentName = cardViewInfo?.componentName
        val packageName = cardViewInfo?.packageName
        if (componentName.isNullOrEmpty() || packageName.isNullOrEmpty()) {
            return null
        }
        // May be an empty string when no context or provider is found; it is still passed into the
        // config.
        val authority = resolveAuthority(cardViewInfo)
        val clientConfig = ClientConfig(packageName, authority, componentName,
            1, true)
        try {
            val clientName = getClientProxyName(componentName, entrance)
            val clientProxy = channelServerBusiness?.createClientProxy(clientName, clientConfig)
            // If the server business returned null, this put throws NullPointerException and the
            // catch below returns null.
            clientProxyMap[clientName] = clientProxy
            AppInfo2.logInfo(TAG, "createClientProxy success, clientName:" + clientName +
                    ",clientConfig=" + clientConfig)
            return clientProxy
        } catch (e: Exception) {
            AppInfo2.logInfo(TAG, "createClientProxy error, exception:" + e.message)
            return null
        }
    }

    /**
     * When no server business is set, nothing is destroyed and the map entry stays even with
     * removeFromMap true; a failing remote destroy is logged and the entry is still removed.
     */
    private fun destroyClientProxy(clientName: String, removeFromMap: Boolean = true) {
        AppInfo2.logInfo(TAG, "destroyClientProxy,begin clientName = $clientName")
        channelServerBusiness?.let {
            try {
                it.destroyClientProxy(clientName)
                AppInfo2.logInfo(TAG, "destroyClientProxy success, clientName:$clientName")
            } catch (t: Throwable) {
                AppInfo2.logInfo(TAG, "destroyClientProxy error, clientName:" + clientName +
                        ", errorMsg:" + t.message)
            }
            /**
             * destroyAllClientProxy中调用destroyClientProxy()时传false，
             * 由其迭代器删除元素
             */
            if (removeFromMap) {
                if (clientProxyMap.containsKey(clientName)) {
                    clientProxyMap.remove(clientName)
                }
            }
        } ?: AppInfo2.logInfo(TAG, "destroyClientProxy fail, because serverBusiness is null, clientName:$clientName")
    }

    /**
     * Queries with an explicit component, including disabled providers, and takes the authority of
     * the first match.
     */
    private fun resolveAuthority(card: CardViewInfo) : String {
        val applicationContext = AppContextHolder.appContext
        if (applicationContext == null) {
            AppInfo2.logInfo(TAG, "super channel resolveAuthority: get applicationContext is null")
            return ""
        }
        val componentName = card.componentName
        val packageName = card.packageName
        if (componentName.isNullOrEmpty() || packageName.isNullOrEmpty()) {
            return ""
        }
        var providerAuthority = ""
        val componentIntent = Intent()
        componentIntent.component = ComponentName(packageName, componentName)
        try {
            val providers = AppContextHolder.appContext?.packageManager?.queryIntentContentProviders(
                componentIntent,
                PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS
            )
            if (providers?.isNotEmpty() == true) {
                providerAuthority = providers[0].providerInfo.authority
            }
        } catch (t: Throwable) {
            AppInfo2.logInfo(TAG, "resolveAuthority: e = ${t.message}")
        }
        return providerAuthority
    }

    /**
     * Each entry is destroyed while the server business is still set and only then is it cleared;
     * with no business set, entries are just dropped from the map.
     */
    fun destroyAllClientProxy() {
        val iterator = clientProxyMap.entries.iterator()
        while (iterator.hasNext()) {
            val (key) = iterator.next()
            destroyClientProxy(key, false)
            iterator.remove()   //从map中移除数据
        }
        channelServerBusiness = null
    }

    /**
     * New proxies are cached under the name built from cardViewInfo's componentName and the
     * entrance, so later calls hit the cache only when clientName equals that name.
     */
    fun getClientProxy(clientName: String, entrance: Int, cardViewInfo: CardViewInfo): ClientProxy? {
        var clientProxy = clientProxyMap[clientName]
        if (clientProxy == null) {
            clientProxy = createClientProxy(cardViewInfo, entrance)
        }

        AppInfo2.logInfo(TAG, "getClientProxy of " + clientName + ": " + clientProxy +
                ", " +
                " clientProxyMap.size=" + clientProxyMap.size)
        return clientProxy
    }

    /**
     * Example: component "a.B" with entrance 3 gives "a.B_3".
     */
    fun getClientProxyName(componentName: String, entranceType: Int) =
        componentName + SUPER_CLIENT_NAME_SPLIT + entranceType

    /**
     * Passing null makes every later proxy creation return null until a non-null business is set.
     */
    fun setServerBusiness(serverBusiness: IServerBusiness?) {
        channelServerBusiness = serverBusiness
    }
}
