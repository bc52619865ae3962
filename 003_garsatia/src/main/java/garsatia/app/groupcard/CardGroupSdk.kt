package garsatia.app.groupcard

import android.content.Context

/**
 * What the host's card SDK shares with the group-card plug-in it loads: the host application's
 * context, set by the host before it creates the plug-in.
 */
object CardGroupSdk {

    @Volatile
    private var context: Context? = null

    @get:JvmName("appContextValue")
    @set:JvmName("setAppContext")
    var appContext: Context
        get() = context ?: throw IllegalStateException("the host has not set the app context")
        set(value) {
            context = value.applicationContext ?: value
        }

    @JvmStatic
    fun getAppContext(): Context = appContext
}
