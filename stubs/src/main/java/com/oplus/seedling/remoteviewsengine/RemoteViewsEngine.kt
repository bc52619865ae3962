// Stand-in for the seedling plug-in's remote-views card engine, which can't be had (a card renderer): it is not here, so it knows no remote-views version.
package com.oplus.seedling.remoteviewsengine

import android.content.Context

object RemoteViewsEngine {
    @JvmStatic
    fun initRemoteViewVersion(context: Context) {
    }
}
