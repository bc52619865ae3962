// Stand-in for the start of the vendor statistics upload (its SDK can't be had): it keeps the app
// context; the events themselves go to the StatisticHandler.
package com.heytap.nearx.tangramconfig.statistic

import android.content.Context

object Statistics {
    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
