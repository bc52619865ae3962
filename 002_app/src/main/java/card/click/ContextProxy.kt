/*
 * Chooses, on each call, between the optional user context and the plain Context to acquire
 * unstable provider clients, bind and unbind services and start activities, and logs which path it
 * took. Because userContext is a public var, the choice is made again on every call. A connection
 * bound on one path is therefore unbound on whichever path is current when unbindService runs.
 */
package card.click

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.oplus.channel.server.IUserContext
import com.oplus.seedling.remoteviewsengine.common.log.RVELog

/**
 * Routes client, service and activity calls through the user context when one is set,
 * otherwise through the plain [Context].
 */
class ContextProxy(var userContext: IUserContext?, private var context: Context) {

    /**
     * On the plain path the resolver returns null when no provider is registered for authority.
     * The caller owns any client it gets and must close it.
     */
    fun acquireClient(authority: String): android.content.ContentProviderClient? {
        val tag = "acquireClient with authority:$authority, pkgName:${context.packageName}, "

        val providerClient: android.content.ContentProviderClient? = if (userContext != null) {
            RVELog.d(TAG, tag + "use userContext, userId:${getUserId()}")
            // The safe call is needed because Kotlin cannot smart-cast a mutable var after the
            // null check. If userContext turns null in between, the result is simply null.
            userContext?.acquireUnstableContentProviderClient(authority)
        } else {
            RVELog.d(TAG, tag + "use normal context")
            context.contentResolver.acquireUnstableContentProviderClient(authority)
        }
        return providerClient
    }

    fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {

        val tag = "bindService pkgName:${context.packageName}, "

        // The user-context path does not read the result of its bindService and always yields
        // true. The plain path returns Context.bindService's own result, which is false when the
        // service cannot be bound.
        return if (userContext != null) {
            RVELog.d(TAG, tag + "userContext, userId:${getUserId()}")
            userContext?.bindService(service, conn, flags)
            true
        } else {
            RVELog.d(TAG, tag + "normal context")
            context.bindService(service, conn, flags)
        }

    }

    /**
     * Returns the plain Context even while a user context is set.
     */
    fun getContext(): Context {
        return context
    }

    /**
     * Null whenever no user context is set; in this class it only feeds log text.
     */
    fun getUserId(): Int? {
        return userContext?.getUserId()
    }


    /**
     * No flags are added to intent, so a non-activity Context needs FLAG_ACTIVITY_NEW_TASK already
     * set on it.
     */
    fun startActivity(intent: Intent) {
        if (userContext != null) {
            val userId = getUserId()
            val action: String? = intent.action
            val tag = "startActivity, use userContext, userId:$userId, action:$action"

            RVELog.d(TAG, tag)
            userContext?.startActivity(intent)
        } else {
            RVELog.d(TAG, "startActivity, use normal context, action:${intent.action}")
            context.startActivity(intent)
        }
    }

    /**
     * conn must be the same object that was passed to bindService.
     */
    fun unbindService(conn: ServiceConnection) {
        val tag = "unbindService pkgName:${context.packageName}, "

        if (userContext != null) {
            RVELog.d(TAG, tag + "userContext, userId:${getUserId()}")
            userContext?.unbindService(conn)
        } else {
            RVELog.d(TAG, tag + "normal context")
            context.unbindService(conn)
        }

    }


    companion object {
        private const val TAG = "ContextProxy"

    }


}
