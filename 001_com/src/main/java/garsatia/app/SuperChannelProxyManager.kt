/*
 * Caches channel client proxies per card component and entrance type, and creates them through the
 * IServerBusiness set by setServerBusiness. getClientProxy returns a cached proxy or calls
 * createClientProxy. That method checks the server business and the card names, looks up the
 * card's content provider authority with the package manager, and stores the new proxy under the
 * name from getClientProxyName. The concurrent map is shared by every call. destroyAllClientProxy
 * destroys each proxy and drops the server business, so setServerBusiness must be called again
 * before new proxies can be created.
 */
package garsatia.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import helper.ClassLogTagHelper
import java.util.concurrent.ConcurrentHashMap
import logging.LogLevelHolder
import garsatia.app.bean.CardViewInfo
import garsatia.internal.datachannel.ClientProxyManager

object SuperChannelProxyManager {

    private const val TAG = "SuperChannelProxyManager"

    private const val SUPER_CLIENT_NAME_SPLIT = "_"

    /**
     * Stays null until setServerBusiness is called; while it is null, creation returns null and
     * destroy only logs.
     */
    private var channelServerBusiness: IServerBusiness? = null

    /**
     * Keyed by the name built in getClientProxyName, so there is one entry per component and
     * entrance type.
     */
    private val clientProxyMap by lazy {
        ConcurrentHashMap<String, ClientProxy?>()
    }

    /**
     * 创建一个超级通道clientProxy
     */
    private fun createClientProxy(
        cardViewInfo: CardViewInfo,
        entranceType: Int
    ): ClientProxy? {
        LogLevelHolder.logInfo(TAG, "createClientProxy, cardConfigInfo:$cardViewInfo")
        if (channelServerBusiness == null) {
            LogLevelHolder.logInfo(TAG, "serverBusiness is null when createClientProxy in super channel")
            return null
        }
        val cardComponent = cardViewInfo.componentName
        val packageName = cardViewInfo.packageName
        // Both names are needed to build the ComponentName and the config, so a missing one
        // returns null without calling the server.
        if (cardComponent.isNullOrEmpty() || packageName.isNullOrEmpty()) {
            return null
        }
        val authority = resolveAuthority(cardViewInfo)
        val clientConfig = ClientConfig(
            packageName,
            authority,
            cardComponent,
            1,
            true
        )
        try {
            val clientName = getClientProxyName(cardComponent, entranceType)
            val clientProxy: ClientProxy? =
                channelServerBusiness?.createClientProxy(clientName, clientConfig)
            clientProxyMap[clientName] = clientProxy
            LogLevelHolder.logInfo(TAG, "createClientProxy success, clientName:$clientName,clientConfig=$clientConfig")
            return clientProxy
        } catch (exception: Exception) {
            LogLevelHolder.logInfo(TAG, "createClientProxy error, exception:${exception.message}")
            return null
        }
    }

    /**
     * 销毁超级通道clientProxy
     */
    private fun destroyClientProxy(clientName: String, updateProxyMap: Boolean = true) {
        LogLevelHolder.logInfo(TAG, "destroyClientProxy,begin clientName = $clientName")
        channelServerBusiness?.apply {
            runCatching {
                destroyClientProxy(clientName)
                LogLevelHolder.logInfo(TAG, "destroyClientProxy success, clientName:$clientName")
            }.onFailure {
                LogLevelHolder.logInfo(TAG, "destroyClientProxy error, clientName:$clientName, errorMsg:${it.message}")
            }
            // The entry is removed even when the remote destroy failed; destroyAllClientProxy
            // passes false because it removes entries through its own iterator.
            if (updateProxyMap && clientProxyMap.containsKey(clientName)) {
                clientProxyMap.remove(clientName)
            }
        } ?: LogLevelHolder.logInfo(TAG, "destroyClientProxy fail, because serverBusiness is null, clientName:$clientName")
    }

    /**
     * 解析authority
     */
    private fun resolveAuthority(cardViewInfo: CardViewInfo): String {
        // Without an application context there is no package manager to query, so an empty
        // authority is returned before the user key step.
        if (ClientProxyManager.applicationContext == null) {
            LogLevelHolder.logInfo(TAG, "super channel resolveAuthority: get applicationContext is null")
            return ""
        }
        val cardComponent = cardViewInfo.componentName
        val packageName = cardViewInfo.packageName
        if (cardComponent.isNullOrEmpty() || packageName.isNullOrEmpty()) {
            return ""
        }
        val i = Intent()
        i.component = ComponentName(packageName, cardComponent)

        var authority = ""
        // Only the first matching provider's authority is used, and no match or a query error
        // leaves it empty; MATCH_DISABLED_COMPONENTS lets a disabled provider still match.
        runCatching {
            val packageManager = ClientProxyManager.applicationContext?.packageManager
            val resolveInfoList =
                packageManager?.queryIntentContentProviders(
                    i,
                    PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS
                )
            if (resolveInfoList != null) {
                if (resolveInfoList.size > 0) {
                    authority = resolveInfoList[0].providerInfo.authority
                }
            }
        }.onFailure {
            LogLevelHolder.logInfo(TAG, "resolveAuthority: e = ${it.message}")
        }

        // The resolved authority, possibly empty, is keyed by the host's user (as the card
        // service's authority is).
        return ClassLogTagHelper.buildAuthorityKey(ClientProxyManager.applicationContext!!, authority)
    }

    /**
     * 获取通道client
     */
    fun getClientProxy(clientName: String, entranceType: Int, cardViewInfo: CardViewInfo): ClientProxy? {
        // A cache hit needs clientName to equal getClientProxyName(componentName, entranceType)
        // for this card, since creation stores under that name; otherwise a new proxy is created
        // on each call.
        val clientProxy = clientProxyMap[clientName] ?: createClientProxy(cardViewInfo, entranceType)
        LogLevelHolder.logInfo(TAG, "getClientProxy of $clientName: $clientProxy,  clientProxyMap.size=${clientProxyMap.size}")
        return clientProxy
    }

    /**
     * clientProxy名称由componentName和entranceType拼接而成
     */
    fun getClientProxyName(componentName: String, entranceType: Int): String {
        // For example, component "com.example.CardProvider" with entrance type 2 gives
        // "com.example.CardProvider_2".
        return componentName + SUPER_CLIENT_NAME_SPLIT + entranceType
    }

    fun setServerBusiness(channelServerBusiness: IServerBusiness?) {
        this.channelServerBusiness = channelServerBusiness
    }

    /**
     * 回收所有的client proxy
     */
    fun destroyAllClientProxy() {
        // Each entry is removed through the iterator after its remote destroy, so the concurrent
        // map is emptied as it is walked.
        clientProxyMap.iterator().let {
            while (it.hasNext()) {
                val clientName = it.next().key
                destroyClientProxy(clientName, updateProxyMap = false)
                it.remove()
            }
        }
        // Cleared last so the loop above can still reach the server; new proxies need
        // setServerBusiness again.
        channelServerBusiness = null
    }

}
