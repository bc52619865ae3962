/*
 * Hands one item's serialized data to the engine's seedling for parsing, with results reported
 * through the given callback.
 */
package garsatia.app.seedling

import logging.LogLevelHolder
import garsatia.app.bean.GarsatiaUIData

/**
 * Passes the received data to the seedling engine for parsing.
 */
internal class SeedlingCardImplReceiveUIData2(
    private val cardImpl: SeedlingCardImpl,
    private val dataGarsatia: GarsatiaUIData,
    private val dataStr: String,
    private val callback: SeedlingParseCallback
) : () -> Unit {
    override fun invoke() {
        LogLevelHolder.log(
            "SeedlingCard",
            "${cardImpl.cardTag}" +
                    ",start parseDataByEngine dataSize=${dataGarsatia.data.size} " +
                    ",iSeedling: ${cardImpl.seedlingEngine?.seedling}"
        )
        val engine = cardImpl.seedlingEngine
        // If the engine or its seedling is null, nothing is parsed and this call never invokes the
        // callback.
        engine?.seedling?.parseDataByEngine(dataStr, callback)
    }
}
