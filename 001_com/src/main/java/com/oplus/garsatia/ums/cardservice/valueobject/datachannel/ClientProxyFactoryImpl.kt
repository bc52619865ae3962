package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import android.content.ComponentName
import android.content.Context
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.channel.server.ServerChannel
import com.oplus.garsatia.ums.cardservice.domain.ClientProxyFactory
import com.oplus.pantanal.ums.cardservice.proxy.CardServiceServerProviderProxy
import garsatia.decision.DecisionCardConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The card service's channel to the service of a card: the client is the content provider that the
 * card config names (its package and component), reached through its authority, on the card
 * service's own channel server; one proxy per component.
 */
class ClientProxyFactoryImpl : ClientProxyFactory, KoinComponent {
    private val context: Context by inject()

    override fun createClientProxy(config: DecisionCardConfig): ClientProxy {
        val packageName = config.packageName.orEmpty()
        val component = config.componentName.orEmpty()
        val authority = runCatching {
            context.packageManager.getProviderInfo(ComponentName(packageName, component), 0).authority
        }.getOrNull().orEmpty()
        return server().createClientProxy(component, ClientConfig(packageName, authority, component, 1, true))
    }

    private fun server(): IServerBusiness {
        val serverAuthority = CardServiceServerProviderProxy().getAuthority()
        synchronized(ServerChannel) {
            return ServerChannel.getServerProviderByAuthority(serverAuthority) as? IServerBusiness
                ?: ServerChannel.createBusinessServer(serverAuthority)
        }
    }
}
