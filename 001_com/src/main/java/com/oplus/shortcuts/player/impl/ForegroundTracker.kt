/*
 * Derives one foreground flag from a concurrent set of visible entry ids and reports each change
 * through onForegroundChanged. onVisibilityChanged edits the set and calls updateForegroundState,
 * which fires the callback only when the set turns empty or non-empty. registerDeathRecipient
 * links a client Messenger and keeps its recipient in deathRecipients, keyed like pendingEntries.
 */
package com.oplus.shortcuts.player.impl

import android.os.IBinder
import android.os.Messenger
import com.oplus.ums.common.logger.LogUtils2
import app.pool.ErrorLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ForegroundTracker(val onForegroundChanged: (Boolean) -> Unit) {
    val visibleEntries: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    val foreground = AtomicBoolean(false)
    val pendingEntries = LinkedHashMap<Messenger, LinkedHashSet<Int>>()
    val deathRecipients = LinkedHashMap<Messenger, IBinder.DeathRecipient>()

    fun onVisibilityChanged(entryId: Int, visible: Boolean) {
        // add and remove return true only when the set really changed, so a repeated show or hide
        // of one id skips the recompute.
        val changed = if (visible) visibleEntries.add(entryId) else visibleEntries.remove(entryId)
        LogUtils2.i("ForegroundTracker", "onVisibilityChanged: entryId=$entryId, visible=$visible, visibleCount=${visibleEntries.size}")
        if (changed) {
            updateForegroundState()
        }
    }

    fun registerDeathRecipient(messenger: Messenger) {
        try {
            // A dead client's entries no longer count as visible.
            val deathRecipient = IBinder.DeathRecipient {
                synchronized(this) {
                    deathRecipients.remove(messenger)
                    // Both maps drop the messenger under the tracker's lock, and each of its
                    // pending ids goes through onVisibilityChanged as hidden.
                    pendingEntries.remove(messenger)?.forEach { onVisibilityChanged(it, false) }
                }
            }
            // With a null binder nothing is linked but the recipient is still stored; if
            // linkToDeath throws, the recipient is not stored and the error is only reported.
            messenger.binder?.linkToDeath(deathRecipient, 0)
            deathRecipients[messenger] = deathRecipient
            LogUtils2.i("ForegroundTracker", "registerDeathRecipient: client registered")
        } catch (e: Throwable) {
            ErrorLog.report("registerDeathRecipient error: ", e.message, "ForegroundTracker")
        }
    }

    fun updateForegroundState() {
        val nowForeground = visibleEntries.isNotEmpty()
        val oldForeground = foreground.get()
        // Example: hiding id 3 when the set is {3} leaves it empty, so true turns false and the
        // callback runs once; showing a second id while one is visible fires nothing.
        if (nowForeground != oldForeground) {
            LogUtils2.i("ForegroundTracker", "foreground state changed: $nowForeground")
            foreground.set(nowForeground)
            onForegroundChanged(nowForeground)
        }
    }
}
