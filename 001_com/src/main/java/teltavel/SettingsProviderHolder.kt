package teltavel

import androidx.window.embedding.ConfigTaskSupplier2
import app.datacenter.DataCenter
import valtevex.ValteVexProvider

object SettingsProviderHolder {

    private val providerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ConfigTaskSupplier2(3)() as DataCenter<*, *>
    }

    /**
     * The cast assumes the provider held by DataCenter is a ValteVexProvider; any other type
     * throws ClassCastException.
     */
    val valteVexProvider: ValteVexProvider
        get() = providerLazy.value.provider as ValteVexProvider
}
