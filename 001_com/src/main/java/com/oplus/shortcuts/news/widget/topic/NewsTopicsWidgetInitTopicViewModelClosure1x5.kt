/*
 * Turns each emitted list of topic updates into player items, replaces the model's item list, and
 * rebuilds the player's play list from the playable items only. A waiting pending play state is
 * then moved from a play-list position to a full-list position and emitted. An empty update list
 * stops running playback and discards the pending state.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.model.TopicPlayState
import com.oplus.shortcuts.news.subs.TopicUpdate
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList

internal class NewsTopicsWidgetInitTopicViewModelClosure1x5(
    private val widget: NewsSubscriberWidget
) : suspend (List<TopicUpdate>) -> Unit {
    override suspend fun invoke(updates: List<TopicUpdate>) {
        Logger3.debug("NewsSubscriberWidget", "collect view subscriber topic updates: ${updates.size}")
        widget.playModel?.run { 
            val pendingState = pendingPlayState
            val playerClient = playClient
            val currentList = playBeans
            // Nothing to do when both the old and new lists are empty; this plain return leaves
            // invoke itself, not just the run block.
            if (currentList.isEmpty() && updates.isEmpty()) {
                Logger3.debug("TopicPlayModel", "setTopicUpdates: empty list on init")
                return
            }
            val newBeans = updates.map { topicUpdate ->
                val dailyData = topicUpdate.topicDailyUpdateDataList?.firstOrNull()
                PlayItem(
                    title = topicUpdate.title.orEmpty(),
                    desc = topicUpdate.title.orEmpty(),
                    listTitle = GlobalContext.getAppContext().getString(
                        R.string.ai_news_topic_update_count_one,
                        dailyData?.topicNewsList?.size
                    ),
                    poster = topicUpdate.defaultPosterImageUrl ?: dailyData?.topicNewsList?.firstNotNullOfOrNull { it.poster },
                    playUrl = dailyData?.podcast?.url.orEmpty(),
                    duration = dailyData?.podcast?.durationSeconds ?: 0L,
                    extra = mapOf(
                        "topicId" to topicUpdate.id.orEmpty(),
                        "TOPIC_UPDATE_NUM_KEY" to (dailyData?.topicNewsList?.size ?: 0).toString()
                    )
                )
            }
            // Unchanged content skips the rebuild, so the player is not reset and any pending
            // state stays for a later emission.
            if (currentList.size == newBeans.size && currentList == newBeans) {
                Logger3.debug("TopicPlayModel", "setTopicUpdates: the same content")
                return@run
            }
            // The list is refilled in place, so every holder of this same list object sees the new
            // items.
            currentList.clear()
            currentList.addAll(newBeans)
            val isNotEmpty = newBeans.isNotEmpty()
            if (isNotEmpty) {
                indexMap.clear()
                // Only playable items go into the play list; indexMap maps their play index back to the full list
                val playBeansFilter = newBeans.withIndex().filter {
                    it.value.duration > 0 && it.value.playUrl.isNotEmpty() 
                }.mapIndexed { index, indexedValue ->
                    indexMap[index] = indexedValue.index
                    if (Logger3.debugEnabled.get()) {
                        Logger3.debug("TopicPlayModel", "setupPlayList: index:$index, ${indexedValue.value}")
                    }
                    indexedValue.value
                }
                Logger3.debug("TopicPlayModel", "setupPlayList: ${playListTitle.value},playBeans.size=${newBeans.size},playBeansFilter.size=${playBeansFilter.size}")
                playerClient.setupPlaylist(
                    PlayList(
                        name = playListTitle.value,
                        playBeans = playBeansFilter
                    ),
                    "TopicPlayModel",
                    true
                )
                // getAndSet consumes the pending state so only one rebuild applies it; its
                // playIndex is treated as a play-list position and turned into the full-list
                // position before emitting.
                pendingPlayState.getAndSet(null)?.let { state ->
                    val index = indexMap[state.playIndex]
                    if (index != null) {
                        Logger3.debug("TopicPlayModel", "processPendingState: index ${state.playIndex} -> $index")
                        val newState = TopicPlayState(playState = state.playState, playIndex = index)
                        playEvents.tryEmit(newState)
                    } else {
                        Logger3.error("TopicPlayModel", "processPendingState: index ${state.playIndex} not found in indexMap")
                    }
                }
            } else {
                // Reached only when the old list had items, because the both-empty case returned
                // early.
                val isPlaying = playerClient.isRunning()
                Logger3.debug("TopicPlayModel", "setupPlayList: empty, isPlaying:$isPlaying")
                if (isPlaying) {
                    playerClient.stop()
                }
                pendingState.getAndSet(null)
            }
        }
    }
}
