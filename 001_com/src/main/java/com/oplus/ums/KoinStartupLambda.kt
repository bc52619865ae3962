/*
 * One callback that does two unrelated jobs, chosen by kind. Kind 0 configures a KoinApplication
 * for UmsApplication. Any other kind passes a package change event to a QuickAppCardProviderProxy.
 * Both target and the invoke argument must match the chosen kind, or the casts throw
 * ClassCastException.
 */
package com.oplus.ums

import com.oplus.ums.card.common.PairLogLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level

class KoinStartupLambda(
    private val target: Any,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(message: Any?) {
        // Every nonzero kind takes the proxy path, so 0 is the only value that reaches the Koin
        // setup below.
        if (this.kind != 0) {
            val proxy = this.target as QuickAppCardProviderProxy
            val event = message as PackageChangeEvent
            CardLogger.debugLazy("QuickAppCardProviderProxy", PairLogLambda(1, event, proxy))
            proxy.onPackageChanged(event.component1())
            return
        }
        val application = this.target as UmsApplication
        val koinApplication = message as KoinApplication
        koinApplication.androidLogger(Level.INFO)
        koinApplication.androidContext(application)
        // All three modules are registered in one call, and this callback adds no others.
        koinApplication.modules(listOf(application.baseModule, application.cardServiceModule, application.coreModule))
    }
}
