package com.oplus.utrace.utils

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask

/** The name of the process this code runs in. */
fun getProcessName(context: Context): String = Application.getProcessName() ?: runCatching {
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        ?.firstOrNull { it.pid == Process.myPid() }?.processName
}.getOrNull() ?: ""

/** A looper on a new thread of that name. */
fun startNewLooper(name: String): Looper = HandlerThread(name).apply { start() }.looper

/** Runs block on the handler's thread; the future gives its result. */
fun <T> Handler.submit(block: () -> T): FutureTask<T> = FutureTask(block).also { post(it) }

/** The version code of an installed package, 0 when it is not installed. */
fun getAppVersionCode(context: Context, packageName: String): Long = runCatching {
    context.packageManager.getPackageInfo(packageName, 0).longVersionCode
}.getOrDefault(0L)

/** Whether the user's storage is unlocked, so preferences can be read. */
fun isUserUnlocked(): Boolean = UserUnlockManager.isUnlocked()

/**
 * Follows whether the user's credential storage is unlocked, and tells its observers once it is.
 */
object UserUnlockManager {
    @Volatile
    private var userManager: UserManager? = null

    private val observers = CopyOnWriteArrayList<UnlockObserver>()

    fun init(context: Context) {
        userManager = context.getSystemService(UserManager::class.java)
        if (!isUnlocked()) {
            val receiver = object : BroadcastReceiver() {
                private var received = false

                override fun onReceive(receiverContext: Context, intent: Intent) {
                    synchronized(this) {
                        if (received) return
                        received = true
                        receiverContext.unregisterReceiver(this)
                    }
                    observers.forEach { it.onUserUnlocked() }
                }
            }
            context.applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
            // The user may have unlocked between the check above and the registration.
            if (isUnlocked()) {
                receiver.onReceive(context.applicationContext, Intent(Intent.ACTION_USER_UNLOCKED))
            }
        }
    }

    fun isUnlocked(): Boolean = userManager?.isUserUnlocked ?: true

    fun addObserver(observer: UnlockObserver) {
        observers.add(observer)
    }

    fun interface UnlockObserver {
        fun onUserUnlocked()
    }
}

/**
 * The clocks the core reads, replaceable as one.
 */
open class TimeSupplier {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    companion object {
        @JvmStatic
        var instance: TimeSupplier = TimeSupplier()
    }
}

/**
 * System properties, "" when unset or unreadable.
 */
object SystemPropertyAccessor {
    fun get(key: String): String = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, "") as String
    }.getOrDefault("")
}

/**
 * Keeps the core's context for the checks that guard against a missing user switch.
 */
object ExceptionProtectUtil {
    @Volatile
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * The user's utrace switch, the secure setting "utrace_user_switch"; on when it is missing or
     * can't be read.
     */
    fun checkUserSwitch(): Boolean = context?.let {
        runCatching { Settings.Secure.getInt(it.contentResolver, "utrace_user_switch", 1) != 0 }.getOrDefault(true)
    } ?: true
}
