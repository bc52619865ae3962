package business

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.click.ContextProxy
import com.oplus.seedling.common.log.SDPLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The user's unlock in the plug-in: [register] listens, through an entrance's context, for the user
 * being unlocked, and each unlock reaches the listeners of [changeSubject] (the service lists, which
 * query the static SDK again then).
 */
object UserUnlockNotifier {
    private const val TAG = "BusinessItem"

    interface ChangeListener {
        fun onUserUnlock()
    }

    class ChangeSubject {
        private val listeners = CopyOnWriteArraySet<ChangeListener>()

        fun addListener(listener: ChangeListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: ChangeListener) {
            listeners.remove(listener)
        }

        fun notifyUserUnlock() {
            listeners.forEach { it.onUserUnlock() }
        }
    }

    @JvmField
    val changeSubject = ChangeSubject()

    private val receivers = ConcurrentHashMap<ContextProxy, BroadcastReceiver>()

    @JvmStatic
    fun register(contextProxy: ContextProxy) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                SDPLog.i(TAG, "onReceive ${intent?.action}")
                changeSubject.notifyUserUnlock()
            }
        }
        if (receivers.putIfAbsent(contextProxy, receiver) != null) return
        contextProxy.registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
    }

    @JvmStatic
    fun unregister(contextProxy: ContextProxy) {
        val receiver = receivers.remove(contextProxy) ?: return
        runCatching { contextProxy.unregisterReceiver(receiver) }.onFailure { SDPLog.e(TAG, "unregister error: ${it.message}") }
    }
}
