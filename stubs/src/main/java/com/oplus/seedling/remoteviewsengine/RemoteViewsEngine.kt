// Stand-in for the seedling plug-in's remote-views card engine, which can't be had (a card renderer): it is not here, so it knows no remote-views version, draws no card and parses no card's data (a parse answers no data and the data as it came).
package com.oplus.seedling.remoteviewsengine

import android.content.Context
import callback.RemoteViewEngineParseCallback

object RemoteViewsEngine {
    /** The result code of a parse that no engine did. */
    const val RESULT_NO_ENGINE = -1

    @JvmStatic
    fun initRemoteViewVersion(context: Context) {
    }

    @JvmStatic
    fun parseData(entry: RemoteViewEntry?, data: String, callback: RemoteViewEngineParseCallback) {
        callback.onParseData(null, data, RESULT_NO_ENGINE)
    }
}
