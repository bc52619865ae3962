package lifecycle

import android.content.Context
import app.groupcard.permission.GroupCardPermissionManager
import garsatia.appplugin.groupcard.CardGroupInitManager

/** Starts and ends the plug-in's SDK side with the plug-in. */
object PluginLifecycle {
    fun onInit(context: Context) {
        CardGroupInitManager.initSdk(context.applicationContext ?: context)
    }

    fun onDestroy(context: Context) {
        GroupCardPermissionManager.getInstance().release(context)
        CardGroupInitManager.releaseSdk()
    }
}
