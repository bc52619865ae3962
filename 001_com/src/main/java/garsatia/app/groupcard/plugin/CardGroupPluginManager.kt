/*
 * Provides one lazily built, shared listener for plugin update-check results. Neither callback
 * acts on the reason, the error code or the retry timing it receives.
 */
package garsatia.app.groupcard.plugin

import com.oplus.pantanal.plugin.PluginCheckUpdateListener

class CardGroupPluginManager : PluginCheckUpdateListener {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CardGroupPluginManager() }
    }

    override fun onPluginCheckUpdateResult(reason: Int, errorCode: Int) {

    }

    override fun onPluginCheckUpdateResult(reason: Int, errorCode: Int, nextRetryInterval: Int, nextCannotRetryTime: Long) {

    }
}
