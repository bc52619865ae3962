/*
 * Reacts to a changed test base URL: logs the value, reinitializes the service when the value is
 * non-empty, relaunches its setup on the IO scope if it was marked unsupported, and then clears
 * its support callback.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.env.BaseUrlListener
import kotlinx.coroutines.launch

class TestBaseUrlListener(
    @JvmField val service: RestApiService
) : BaseUrlListener<String> {
    override fun onValueChanged(value: String) {
        CardLogger.debugLazy("RestApiService") { "TestBaseUrl change: $value" }
        if (value.isNotEmpty()) {
            service.initialize()
        }
        // compareAndSet flips the flag only once, so only one change launches
        // onTestBaseUrlChanged.
        if (service.notSupported.compareAndSet(true, false)) {
            CoroutineScopes.getIoScope().launch {
                service.onTestBaseUrlChanged()
            }
        }
        service.supportCallback = null
    }
}
