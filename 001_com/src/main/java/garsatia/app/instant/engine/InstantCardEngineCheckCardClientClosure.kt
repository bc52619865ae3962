package garsatia.app.instant.engine

import garsatia.app.OnEngineCallback

/**
 * Reports the result of the card client check to the engine callback.
 *
 * @property needCallbackEngineState Whether the engine state has to be reported at all.
 * @property engineCallback Optional callback that is told about init success (200) or failure (201).
 */
class InstantCardEngineCheckCardClientClosure(
    private val needCallbackEngineState: Boolean,
    private val engineCallback: OnEngineCallback?
) : (Boolean, String) -> Unit {
    /**
     * When needCallbackEngineState is false nothing is reported, even on failure. A null
     * engineCallback also silently drops the result.
     */
    override fun invoke(isSuccess: Boolean, msg: String) {
        if (needCallbackEngineState) {
            if (isSuccess) {
                engineCallback?.onInitSuccess(200)
            } else {
                // The failure message from the check is passed through unchanged with code 201.
                engineCallback?.onInitFailed(201, msg)
            }
        }
    }
}
