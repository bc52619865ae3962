/*
 * Holds focus strings in two deques behind a single ReentrantLock. removeFocus removes the first
 * matching entry from the primary deque while holding the lock, then logs what remains.
 */
package garsatia.appplugin.groupcard.scene

import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object MultiFocusManager {

    private val focusStack: ArrayDeque<String> = ArrayDeque()

    private val secondaryFocusStack: ArrayDeque<String> = ArrayDeque()

    private val lock: ReentrantLock = ReentrantLock()

    fun removeFocus(focus: String) {
        lock.withLock {
            focusStack.remove(focus)
            GCPLog.d("MultiFocusManager", "removeFocus, focus: $focus, focusStack: $focusStack")
        }
    }

}
