package garsatia.app

import android.os.Handler
import android.os.Looper
import android.view.View
import logging.LogLevelHolder

/** A card load that neither succeeded nor failed within its time out fails with this code. */
const val CODE_LOAD_TIME_OUT = 2001

/**
 * The host's load callback of one card with a countdown: once started, a load that has given no
 * answer within [timeOut] milliseconds is reported to the host as failed; any answer stops the
 * countdown and is handed on.
 */
class TimeOutLoadCallback(
    private val cardKey: String,
    private val timeOut: Long,
    private val callback: OnLoadCallback,
) : OnLoadCallback {
    private val handler = Handler(Looper.getMainLooper())

    private val timeOutTask = Runnable {
        LogLevelHolder.w("TimeOutLoadCallback", "$cardKey,load card time out after $timeOut ms")
        callback.onError(CODE_LOAD_TIME_OUT, "load card time out after $timeOut ms")
    }

    fun startLoadCountDown() {
        handler.removeCallbacks(timeOutTask)
        handler.postDelayed(timeOutTask, timeOut)
    }

    override fun onSuccess(view: View?) {
        handler.removeCallbacks(timeOutTask)
        callback.onSuccess(view)
    }

    override fun onError(code: Int, message: String?) {
        handler.removeCallbacks(timeOutTask)
        callback.onError(code, message)
    }

    override fun onFirstFrame(view: View?) {
        callback.onFirstFrame(view)
    }

    override fun onCardViewCreated(card: Any?, view: View?, extras: Map<String, Any>?) {
        callback.onCardViewCreated(card, view, extras)
    }
}

fun createTimeOutLoadCallback(cardKey: String, timeOut: Long, callback: OnLoadCallback): TimeOutLoadCallback =
    TimeOutLoadCallback(cardKey, timeOut, callback)
