/*
 * A listener for engine initialization results; a failure also carries a message.
 */
package garsatia.app

interface OnEngineCallback {
    fun onInitSuccess(code: Int)
    fun onInitFailed(code: Int, message: String)
}
