package exception

import intent.IntentProviderHelper

/**
 * An exception that the decision SDK reports for a card host package; code 1 (the host went
 * away) removes the decision results that the host showed, as a killed host's do.
 */
class ExceptionEvent(val packageName: String, val code: Int) : Runnable {
    override fun run() {
        IntentProviderHelper.removeDecisionResult(listOf(packageName), null, null)
    }
}
