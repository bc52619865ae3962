/*
 * Routes content-provider, activity, observer, receiver and service operations to the user context
 * when one was supplied, and to the plain Android context otherwise. Each call logs which path it
 * took, with the package name and, on the user path, the user id. Every routed method repeats the
 * same null check on userContext, which only the constructor sets, so a register call and its
 * matching unregister on one instance always take the same path. getSystemService is the exception
 * and always uses the plain context.
 */
package app.click

import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.database.ContentObserver
import android.net.Uri
import com.oplus.channel.server.IUserContext
import com.oplus.seedling.common.log.SDPLog

/**
 * Executes context operations through the user context when one is given,
 * otherwise through the plain context.
 */
class ContextProxy(
    userContext: IUserContext?,
    context: Context
) {
    /**
     * Fixed at construction; the private setter is never called in this class, so every call on an
     * instance takes the same path.
     */
    var userContext: IUserContext? = userContext
        private set
    /**
     * Still read on the user path, for the package name written to each log line.
     */
    var context: Context = context
        private set

    companion object

    /**
     * Null when there is no user context; read only for log messages.
     */
    val userId: Int?
        get() = userContext?.getUserId()

    /**
     * The caller owns the unstable client and must close it; null means no provider was resolved
     * for the uri.
     */
    fun acquireClient(uri: Uri): ContentProviderClient? {
        val pkgName = context.packageName
        val logTag = "acquireClient with uri:$uri, pkgName:$pkgName"

        return if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, use userContext, userId:$userId")
            userContext?.acquireUnstableContentProviderClient(uri)
        } else {
            SDPLog.info("ContextProxy", "$logTag, use normal context")
            context.contentResolver.acquireUnstableContentProviderClient(uri)
        }
    }

    /**
     * Same routing as the Uri overload, but the provider is looked up by authority; a String
     * argument resolves to this overload.
     */
    fun acquireClient(authority: String): ContentProviderClient? {
        val pkgName = context.packageName
        val logTag = "acquireClient with authority:$authority, pkgName:$pkgName"

        return if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, use userContext, userId:$userId")
            userContext?.acquireUnstableContentProviderClient(authority)
        } else {
            SDPLog.info("ContextProxy", "$logTag, use normal context")
            context.contentResolver.acquireUnstableContentProviderClient(authority)
        }
    }

    /**
     * No flags are added, so on the plain path a non-Activity context needs the intent to carry
     * FLAG_ACTIVITY_NEW_TASK already.
     */
    fun startActivity(intent: Intent) {
        if (userContext != null) {
            SDPLog.info(
                "ContextProxy",
                "startActivity, use userContext, userId:$userId, action:${intent.action}"
            )
            userContext?.startActivity(intent)
        } else {
            SDPLog.info(
                "ContextProxy",
                "startActivity, use normal context, action:${intent.action}"
            )
            context.startActivity(intent)
        }
    }

    /**
     * Never routed through the user context and not logged, so the service always belongs to the
     * plain context.
     */
    fun getSystemService(name: String): Any? {
        return context.getSystemService(name)
    }

    /**
     * Remove it by passing the same observer instance to unregisterContentObserver on this proxy.
     */
    fun registerContentObserver(uri: Uri, notifyForDescendants: Boolean,
                                observer: ContentObserver) {
        val pkgName = context.packageName
        val logTag = "registerContentObserver uri:$uri, notifyForDescendants:$notifyForDescendants, pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, use userContext, userId:$userId")
            userContext?.registerContentObserver(uri, notifyForDescendants, observer)
        } else {
            SDPLog.info("ContextProxy", "$logTag, use normal context")
            context.contentResolver.registerContentObserver(uri, notifyForDescendants, observer)
        }
    }

    fun unregisterContentObserver(observer: ContentObserver) {
        val pkgName = context.packageName
        val logTag = "unregisterContentObserver pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, use userContext, userId:$userId")
            userContext?.unregisterContentObserver(observer)
        } else {
            SDPLog.info("ContextProxy", "$logTag, use normal context")
            context.contentResolver.unregisterContentObserver(observer)
        }
    }

    /**
     * No receiver flags are passed; pair each call with unregisterReceiver on this same proxy.
     */
    fun registerReceiver(
        receiver: BroadcastReceiver,
        intentFilter: IntentFilter
    ) {
        val pkgName = context.packageName
        val logTag = "registerReceiver pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, userContext userId:$userId")
            userContext?.registerReceiver(receiver, intentFilter)
        } else {
            SDPLog.info("ContextProxy", "$logTag, normal context")
            context.registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * On the plain path, Android throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        val pkgName = context.packageName
        val logTag = "unregisterReceiver pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, userContext, userId:$userId")
            userContext?.unregisterReceiver(receiver)
        } else {
            SDPLog.info("ContextProxy", "$logTag, normal context")
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * The bind result is not returned, so the caller learns whether binding started only through
     * conn's callbacks.
     */
    fun bindService(service: Intent, conn: ServiceConnection, flags: Int) {
        val pkgName = context.packageName
        val logTag = "bindService pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, userContext, userId:$userId")
            userContext?.bindService(service, conn, flags)
        } else {
            SDPLog.info("ContextProxy", "$logTag, normal context")
            context.bindService(service, conn, flags)
        }
    }

    /**
     * conn must be the instance that was passed to bindService on this proxy.
     */
    fun unbindService(conn: ServiceConnection) {
        val pkgName = context.packageName
        val logTag = "unbindService pkgName:$pkgName"

        if (userContext != null) {
            SDPLog.info("ContextProxy", "$logTag, userContext, userId:$userId")
            userContext?.unbindService(conn)
        } else {
            SDPLog.info("ContextProxy", "$logTag, normal context")
            context.unbindService(conn)
        }
    }
}
