/*
 * Init callback with success and status-coded failure methods, which also observes plugin updates.
 */
package com.oplus.seedling.sdk.callback

import com.oplus.seedling.sdk.seedling.IPluginUpdateObserver

interface InitCallback : IPluginUpdateObserver {

    fun onSuccess()

    fun onFailed(statusCode: Int, message: String)
}
