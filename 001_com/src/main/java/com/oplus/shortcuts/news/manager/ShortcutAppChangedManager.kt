/*
 * Forwards each package-change action from one PackageChangeReceiver to every registered
 * NewsManagerListener. Actions only arrive after init has stored a receiver. Listeners are kept in
 * a copy-on-write list, so adding or removing one during a broadcast leaves the loop in progress
 * untouched.
 */
package com.oplus.shortcuts.news.manager

import android.content.Context
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.broadcast.PackageChangeReceiver
import java.util.concurrent.CopyOnWriteArrayList

object ShortcutAppChangedManager {
    private val listeners = CopyOnWriteArrayList<NewsManagerListener>()
    private var receiver: PackageChangeReceiver? = null

    fun init(context: Context) {
        if (receiver != null) {
            Logger3.e(TAG, "Already initialized, skipping")
            return
        }
        receiver = PackageChangeReceiver.get(context, onPackageChanged)
        Logger3.i(TAG, "init success")
    }

    @Suppress("TooGenericExceptionCaught")
    private val onPackageChanged: (String) -> Unit = { action ->
        Logger3.i(TAG, "onPackageChanged: action=$action")
        listeners.forEach { listener ->
            try {
                listener.onMessage(action)
            } catch (e: Throwable) {
                Logger3.e(TAG, "Error notifying listener: ${e.message}")
            }
        }
    }

    fun addListener(listener: NewsManagerListener) {
        // Skipping listeners that are already present means each one gets a single call per
        // action.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            Logger3.i(TAG, "Listener added, total: ${listeners.size}")
        }
    }

    fun removeListener(listener: NewsManagerListener) {
        if (listeners.remove(listener)) {
            Logger3.i(TAG, "Listener removed, total: ${listeners.size}")
        }
    }

    private const val TAG = "ShortcutAppChangedManager"
}
