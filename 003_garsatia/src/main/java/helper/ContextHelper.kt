package helper

import android.content.Context
import java.lang.ref.WeakReference

/**
 * The host's context as the group card got it: windows the plug-in opens (dialogs) need the host's
 * context, not the plug-in's own.
 */
object ContextHelper {
    @Volatile
    private var hostContext: WeakReference<Context>? = null

    fun setHostContext(context: Context?) {
        hostContext = context?.let { WeakReference(it) }
    }

    /** The host's context, or [context] while the host has handed none. */
    fun getHostContext(context: Context): Context = hostContext?.get() ?: context
}
