/*
 * Keeps play lists under a play id built from an instance id and a tag. Untagged lists go in a map
 * with no size limit, and tagged lists go in a PlayListCache of capacity 16. updatePlayList looks
 * for an existing list in either store and replaces it only when its content differs. getPlayList
 * reads the pinned map before the cache.
 */
package com.oplus.shortcuts.news.player

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.IPlayListRepo
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.PlayIdGenerator
import kotlin.LazyThreadSafetyMode

class NewsPlayListRepo : IPlayListRepo {

    companion object {
        /**
         * Synchronized lazy init builds one shared repo the first time any thread reads it.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NewsPlayListRepo() }
    }

    private val cacheCapacity = 16
    private val pinnedPlayLists = mutableMapOf<Int, PlayList>()
    private val lruCache = PlayListCache(cacheCapacity)

    override fun updatePlayList(newPlayList: PlayList, instanceId: Int, tag: String): IPlayListRepo.ListStatus {
        val playId = PlayIdGenerator.allocateInstanceId(instanceId, tag)
        // Lists without a tag are pinned; tagged lists go to the LRU cache.
        val isPinned = tag.isEmpty()

        val oldList = pinnedPlayLists[playId] ?: lruCache.get(playId)
        // The stored copy carries the computed playId, so lists returned by getPlayList hold their
        // own key.
        val mergedList = newPlayList.copy(playId = playId)

        if (oldList != null) {
            // When content is equal, the call returns false and leaves the old entry in whichever
            // store holds it.
            if (!oldList.isContentEquals(newPlayList)) {
                if (isPinned) {
                    // Clearing the other store keeps a changed playId in exactly one store, so a
                    // stale pinned copy can't hide the new one.
                    lruCache.remove(playId)
                    pinnedPlayLists[playId] = mergedList
                    Logger3.log("NewsPlayListRepo", "updatePlayList: content updated in pinned, playId=$playId")
                } else {
                    pinnedPlayLists.remove(playId)
                    lruCache.put(playId, mergedList)
                    Logger3.log("NewsPlayListRepo", "updatePlayList: content updated in lru, playId=$playId")
                }
                return IPlayListRepo.ListStatus(playId, true)
            } else {
                Logger3.log("NewsPlayListRepo", "updatePlayList: content unchanged, playId=$playId")
                return IPlayListRepo.ListStatus(playId, false)
            }
        }

        if (isPinned) {
            pinnedPlayLists[playId] = mergedList
            Logger3.log("NewsPlayListRepo", "updatePlayList: new entry($playId) in pinned, pinnedSize=${pinnedPlayLists.size}")
        } else {
            lruCache.put(playId, mergedList)
            Logger3.log("NewsPlayListRepo", "updatePlayList: new entry($playId) in lru, cacheSize=${lruCache.size()}/$cacheCapacity")
        }
        // A first insert always reports the list as changed.
        return IPlayListRepo.ListStatus(playId, true)
    }

    override fun getPlayList(playId: Int): PlayList? {
        pinnedPlayLists[playId]?.let {
            Logger3.log("NewsPlayListRepo", "getPlayList: playId=$playId, found in pinned")
            return it
        }
        val result = lruCache.get(playId)
        Logger3.log("NewsPlayListRepo", "getPlayList: playId=$playId, found=${result != null}")
        return result
    }
}
