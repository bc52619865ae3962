package sdkinit

import garsatia.app.bean.PantaCardEngineType

/**
 * The host's callback of the card SDK's start: each card engine that the SDK starts reports here
 * once it is ready or has failed, and a newer seedling plug-in that the engine finds is told too.
 */
interface PantanalSdkInitCallback {
    fun onSuccess(engineType: PantaCardEngineType)

    fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String)

    fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int)
}
