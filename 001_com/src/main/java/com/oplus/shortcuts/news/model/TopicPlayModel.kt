/*
 * Wraps a NormalPlayClient for the topic podcast list and acts as its state listener. The player
 * holds only playable topics, and indexMap translates its indices to indices in the full topic
 * list in both directions. State changes go into a one-slot shared flow that is debounced by 300
 * ms and then written into playStateFlow. initPlayClient must run first, because it registers the
 * listener and starts that collection.
 */
package com.oplus.shortcuts.news.model

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.impl.NormalPlayClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TopicPlayModel : PlayStateListener {
    /**
     * Keys are player indices and values are indices in the full topic list; play searches it by
     * value, and onPlayStateChanged looks it up by key.
     */
    val indexMap = mutableMapOf<Int, Int>()
    val callbacks = CopyOnWriteArrayList<Any>()
    /**
     * Holds the latest state that had no mapped index during auto play; it is only written here.
     */
    internal val pendingPlayState = AtomicReference<TopicPlayState?>()
    internal val playBeans = mutableListOf<PlayItem>()

    val playStateFlow = lazy {
        MutableStateFlow(TopicPlayState())
    }

    /**
     * With replay 0 a late collector gets no old state, and the one-slot DROP_OLDEST buffer means
     * tryEmit always succeeds by dropping the older pending state.
     */
    internal val playEvents: MutableSharedFlow<TopicPlayState> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        BufferOverflow.DROP_OLDEST
    )


    internal val playClient = NormalPlayClient(
        22,
        33,
        2
    )

    internal val playListTitle: Lazy<String> = lazy {
        GlobalContext.getAppContext().getString(R.string.ai_news_today_topic_podcast)
    }

    fun initPlayClient(context: Context) {
        playClient.playStateListener = this
        playClient.init(context)

        // Debounce passes on only the last state of a burst, once 300 ms pass with no new state.
        playEvents
            .debounce(300)
            .onEach {
                playStateFlow.value.value = it
            }
            .launchIn(CommonCoroutine.scope)
    }

    /** Plays the topic at [index] of the full list; the player only holds the playable ones. */
    fun play(index: Int, from: String) {
        playClient.setFrom(from)
        // A linear search by value; if two player indices map to the same topic, the first entry
        // found wins.
        val playIndex = indexMap.entries.firstOrNull { it.value == index }?.key
        if (playIndex == null) {
            Logger3.e("TopicPlayModel", "play: topic $index is not playable")
            return
        }
        playClient.play(playIndex)
    }

    fun pause(from: String) {
        playClient.setFrom(from)
        playClient.pause()
    }

    override fun onPlayStateChanged(
        playIndex: Int,
        state: PlayState,
    ) {
        Logger3.d("TopicPlayModel", "onPlayStateChanged: index=$playIndex, state=$state")

        val mappedIndex = indexMap[playIndex]
        Logger3.d("TopicPlayModel", "onPlayStateChanged: mappedIndex=$mappedIndex")

        // An unmapped index during auto play bypasses playEvents, so it never reaches
        // playStateFlow.
        if (mappedIndex == null && playClient.isAutoPlay) {
            // 如果是自动播放，就暂存数据到 pendingState
            val topicState = TopicPlayState(
                state, playIndex = playIndex
            )
            pendingPlayState.set(topicState)
        } else {
            // An unmapped index outside auto play is reported as -1, the same as the default "no
            // topic" index.
            val topicState = TopicPlayState(
                state, playIndex = mappedIndex ?: -1
            )

            playEvents.tryEmit(topicState)
        }
    }
}
