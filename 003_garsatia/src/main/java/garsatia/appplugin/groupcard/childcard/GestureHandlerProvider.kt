/*
 * Lazily starts one HandlerThread and returns a Handler on its looper to every caller.
 * Double-checked locking on volatile fields ensures concurrent first calls create only one thread.
 */
package garsatia.appplugin.groupcard.childcard

import android.os.Handler
import android.os.HandlerThread

/**
 * 全局共享线程提供者：所有 CardGestureDetector 实例共用同一个 Handler。
 */
object GestureHandlerProvider {
    @Volatile
    private var handler: Handler? = null
    @Volatile
    private var handlerThread: HandlerThread? = null

    fun getHandler(): Handler {
        return handler ?: synchronized(this) {
            handler ?: run {
                handlerThread = HandlerThread("GestureDetectorHandler").apply { start() }
                handler = Handler(handlerThread!!.looper)
                handler!!
            }
        }
    }
}
