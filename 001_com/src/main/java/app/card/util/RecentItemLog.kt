/*
 * Keeps at most 50 key/item pairs, newest first; at the limit, each add drops the oldest pair from
 * the end.
 */
package app.card.util

import java.util.concurrent.CopyOnWriteArrayList

object RecentItemLog {
    val items = CopyOnWriteArrayList<Pair<String, String>>()

    fun add(key: String, item: String) {
        // The lock keeps the size check, the removal and the insert together across concurrent
        // adds.
        synchronized(items) {
            if (items.size >= 50) {
                items.removeLast()
            }
            items.add(0, Pair(key, item))
        }
    }
}
