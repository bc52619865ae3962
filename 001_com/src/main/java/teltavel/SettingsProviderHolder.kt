package teltavel

import app.datacenter.DataCenter
import valtevex.ValteVexProvider

object SettingsProviderHolder {

    private val providerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DataCenter(UserFileProvider())
    }

    /**
     * The cast assumes the provider held by DataCenter is a ValteVexProvider; any other type
     * throws ClassCastException.
     */
    val valteVexProvider: ValteVexProvider
        get() = providerLazy.value.provider as ValteVexProvider
}
