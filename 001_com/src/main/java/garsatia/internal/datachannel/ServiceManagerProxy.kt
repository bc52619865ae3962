package garsatia.internal.datachannel

import logging.LogLevelHolder.info
import logging.LogLevelHolder
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import card.click.ContextProxy

@PublishedApi
internal class ServiceManagerProxy(
    @PublishedApi internal val contextProxy: ContextProxy,
    @PublishedApi internal val configuration: Configuration,
) {
    /**
     * The lookup runs once, on first access, and never in render mode, so a render-mode proxy
     * always has a null manager and never consults the provider.
     */
    private val clientProxyManagerLazy: Lazy<ClientProxyManager?> = lazy {
        if (configuration.mode != Mode.RENDER) {
            ClientProxyManager.getInstance(configuration.entrance)
        } else {
            LogLevelHolder.info(
                "ServiceManagerProxy",
                ",clientProxyManager return null because mode = Mode.RENDER "
            )
            null
        }
    }

    @PublishedApi
    internal val clientProxyManager by clientProxyManagerLazy

    /**
     * Keyed by strings such as those from buildCallbackKey; values are untyped, so callers cast on
     * retrieval.
     */
    @PublishedApi
    internal val callbackMap = mutableMapOf<String, Any>()
}
