package com.oplus.channel.server

/**
 * One business server (one provider authority) as its owner sees it: it creates and destroys the
 * proxies of its clients.
 */
abstract class IServerBusiness {

    abstract fun createClientProxy(clientName: String, config: ClientConfig, commandHandler: ICommandHandler? = null): ClientProxy

    abstract fun destroyClientProxy(clientName: String): Boolean
}
