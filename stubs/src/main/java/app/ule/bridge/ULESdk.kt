// Stand-in for the standard ULE card engine's SDK, which can't be had (a whole card engine): it is not here, so its start answers that it did not start; its blur and window state is only kept.
package app.ule.bridge

import android.content.Context

object ULESdk {
    @Volatile
    var canBlurBackground: Boolean = false
        private set

    @Volatile
    var isWindowColorLight: Boolean = false
        private set

    @JvmStatic
    fun init(context: Context, callback: (Boolean) -> Unit) {
        callback(false)
    }

    @JvmStatic
    fun unInit(context: Context) {
    }

    @JvmStatic
    fun updateState(canBlurBackGround: Boolean, isWindowColorLight: Boolean, params: Map<String, Any?>?) {
        this.canBlurBackground = canBlurBackGround
        this.isWindowColorLight = isWindowColorLight
    }
}
