/*
 * LRU cache of play lists keyed by integer play id. sizeOf is not overridden, so the capacity
 * counts entries.
 */
package com.oplus.shortcuts.news.player

import android.util.LruCache
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.data.PlayList

class PlayListCache(cacheCapacity: Int) : LruCache<Int, PlayList>(cacheCapacity) {
    override fun entryRemoved(evicted: Boolean, key: Int, oldValue: PlayList, newValue: PlayList?) {
        // evicted is false for remove() and for put() replacements, so only capacity evictions are
        // logged.
        if (evicted) {
            Logger3.debug("NewsPlayListRepo", "LRU evicted: playId=$key, name=${oldValue.name}")
        }
    }
}
