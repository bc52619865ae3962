/*
 * Runs a dedicated HandlerThread per instance and posts work through its Handler. instance is a
 * shared slot that callers fill.
 */
package rentevik

import android.os.Handler
import android.os.HandlerThread

class CollectorHandler{
    lateinit var handler: Handler

    init {
        val handlerThread = HandlerThread("data collect handler thread")
        handlerThread.start()
        handlerThread.looper?.let {
            handler = Handler(it)
        }
    }

    companion object {
       var instance: CollectorHandler? = null
    }
}
