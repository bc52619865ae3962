/*
 * Runs the loader's engine update check on a separate named thread, using the loader's stored
 * context.
 */
package org.brivirel.card.sdk

internal class CheckCardEngineUpdateThread(
    private val loader: CardServiceLoader
) : Thread("CheckCEUpdate") {

    override fun run() {
        loader.checkCardEngineUpdate(loader.mContext)
    }
}
