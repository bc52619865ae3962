/*
 * Applies each emitted TopicPlayState to the widget on the main thread. It stores the play index
 * in scrollState, sets isVisible, and expands or collapses the matching item in the topic content
 * view. These fields are what the topic tap handler reads when it chooses between pause and play.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.model.TopicPlayState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class PlayStateCollector(
    private val widget: NewsSubscriberWidget
) : FlowCollector<TopicPlayState> {

    override suspend fun emit(value: TopicPlayState) {
        Logger3.debug(TAG, "play state:$value")
        withContext(Dispatchers.Main) {
            Logger3.info(TAG, "handlePlayState: $value")
            val playState = value.playState
            // branches are selected by the declaration order of PlayState
            when (playState.ordinal) {
                // These ordinals reset to no item: scrollState becomes -1, and expandItem is
                // called with -1 and both flags false.
                0, 6, 7, 8 -> {
                    widget.scrollState = -1
                    widget.isVisible = false
                    widget.topicView?.contentView?.expandItem(-1, false, false)
                }

                // Only ordinal 4 marks the topic visible, so a later tap on the same index pauses
                // instead of playing.
                4 -> {
                    val playIndex = value.playIndex
                    widget.scrollState = playIndex
                    widget.isVisible = true
                    widget.topicView?.contentView?.expandItem(playIndex, true, false)
                }

                2, 3 -> {
                    val playIndex = value.playIndex
                    widget.scrollState = playIndex
                    widget.isVisible = false
                    widget.topicView?.contentView?.expandItem(playIndex, false, true)
                }

                5 -> {
                    val playIndex = value.playIndex
                    widget.scrollState = playIndex
                    widget.isVisible = false
                    widget.topicView?.contentView?.expandItem(playIndex, false, false)
                }

                else -> {
                    // Ordinal 1 and any ordinal beyond 8 change nothing. Reordering or inserting
                    // PlayState constants shifts which branch runs.
                    Logger3.debug(TAG, "handlePlayState, else branch: $playState")
                }
            }
        }
    }

    companion object {
        private const val TAG = "NewsSubscriberWidget"
    }
}
