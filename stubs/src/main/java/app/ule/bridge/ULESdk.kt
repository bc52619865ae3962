// Stand-in for the standard ULE card engine's SDK, which can't be had (a whole card engine): its start answers that it started; its cards are drawn in the stand-in UleCardView, so the host's blur and window state goes to no engine.
package app.ule.bridge

import android.content.Context

object ULESdk {
    @JvmStatic
    fun init(context: Context, callback: (Boolean) -> Unit) {
        callback(true)
    }

    @JvmStatic
    fun unInit(context: Context) {
    }

    @JvmStatic
    fun updateState(canBlurBackGround: Boolean, isWindowColorLight: Boolean, params: Map<String, Any?>?) {
    }
}
