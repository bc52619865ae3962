package garsatia.app.instant.engine

import com.nearme.instant.xcard.ICardEngineCallback
import garsatia.app.bean.Configuration
import logging.LogLevelHolder

/**
 * The quick-app card client's start result for one card's engine: on success the engine is ready
 * (1) and loads the card; on failure it may start again later (2); either way the check's result
 * goes to the card's engine callback.
 */
internal class SceneState(
    private val cardEngine: InstantCardEngine,
    private val configuration: Configuration,
    private val checkResult: (Boolean, String) -> Unit,
    private val afterInit: () -> Unit,
) : ICardEngineCallback {
    override fun onInitSuccess() {
        LogLevelHolder.sdkLogI("InstantCardEngine", "${cardEngine.cardUniqueKey},initCardClient success,entrance = ${configuration.entrance}")
        cardEngine.loadStatus.set(1)
        checkResult(true, "")
        afterInit()
    }

    override fun onInitFailure(code: Int, error: Throwable?) {
        val msg = "${cardEngine.cardUniqueKey},initCardClient failed,code = $code,error = ${error?.message}"
        LogLevelHolder.sdkLogW("InstantCardEngine", msg)
        cardEngine.loadStatus.set(2)
        checkResult(false, msg)
    }
}
