package cardengine

import com.oplus.seedling.sdk.callback.InitCallback
import garsatia.app.bean.PantaCardEngineType
import garsatia.client.GarsatiaClient
import logging.LogLevelHolder
import sdkinit.PantanalSdkInitCallback

/**
 * The seedling SDK's start result as the card SDK hands it to its host: once the seedling plug-in
 * is ready, the group card that waits on the plug-in's decision is set up, and the host is told.
 */
class SeedlingInitCallback(
    private val client: GarsatiaClient,
    private val callback: PantanalSdkInitCallback
) : InitCallback {

    override fun onSuccess() {
        LogLevelHolder.i(TAG, "seedling plugin init success")
        client.checkAndInitGroupCard(false)
        callback.onSuccess(PantaCardEngineType.SEEDLING)
    }

    override fun onFailed(statusCode: Int, message: String) {
        LogLevelHolder.e(TAG, "seedling plugin init failed,code = $statusCode,msg = $message")
        callback.onFailed(PantaCardEngineType.SEEDLING, statusCode, message)
    }

    override fun onPluginCheckUpdateResult(status: Int, pluginType: Int) {
        LogLevelHolder.i(TAG, "onPluginCheckUpdateResult,status = $status,pluginType = $pluginType")
    }

    override fun onPluginCheckUpdateResult(status: Int, newVersion: Int, oldVersion: Int, downloadSize: Long) {
        LogLevelHolder.i(TAG, "new seedling plugin found,status = $status,newVersion = $newVersion,oldVersion = $oldVersion")
        callback.onNewSeedlingPluginFound(status, newVersion, oldVersion)
    }

    private companion object {
        const val TAG = "SeedlingInitCallback"
    }
}
