// Stand-in for the host's seedling support SDK logger, which can't be had: it writes to android.util.Log.
package com.oplus.pantanal.seedling.util

import android.util.Log

object Logger {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
