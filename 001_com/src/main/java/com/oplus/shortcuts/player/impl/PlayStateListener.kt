/*
 * Relays each player state change to the remote clients subscribed to the current playId and
 * records the latest state for that playId. It also reports end-of-play statistics, then passes
 * the change to the handler's in-process listener. Matching clients are copied out of
 * clientConfigs first, then each one is sent a message. Any client with a dead binder or a failed
 * send is unregistered after the send loop. ListPlayHandler supplies the shared state: the
 * controller, the client manager, the last request and the inner listener.
 */
package com.oplus.shortcuts.player.impl

import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.stat.StatHelper
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.math.min

class PlayStateListener(
    val handler: ListPlayHandler,
) : com.oplus.shortcuts.player.api.PlayStateListener {

    /**
     * When the controller has no playId, client notification is skipped, but the statistics step
     * and the forward to the inner listener still run on every call.
     */
    override fun onPlayStateChanged(index: Int, state: PlayState) {
        // 通知所有订阅者状态变化，只有订阅了该playId的客户端才会收到通知
        val controller = handler.getPlayCtrl()
        val currentPlayId = controller.getPlayId()
        Logger3.i("ListPlayHandler", "PlayState($currentPlayId) changed: index=$index, state=$state")

        currentPlayId?.let { playId ->
            val clientManager = handler.clientManager
            if (Logger3.debugEnabled.get()) {
                Logger3.i("ListPlayHandler", "onPlayStateChanged, clientManager:$clientManager")
            }
            Logger3.i(
                "PlayClientManager",
                "notifyPlayStateChanged, playId=$playId, index=$index, state=$state"
            )
            // 记录该 playId 最新的播放状态
            clientManager.playStates[playId] = PlayClientManager.PlayStateInfo(index, state)
            // Matching clients are copied into a LinkedHashMap that keeps the clientConfigs order,
            // so the send and cleanup loops walk this copy rather than the manager's own map.
            val clientConfigMap = clientManager.clientConfigs
            val matched = LinkedHashMap<Messenger, PlayClientManager.SubscribeConfig>()
            for ((messenger, config) in clientConfigMap) {
                if (config.matches(playId)) {
                    matched[messenger] = config
                }
            }
            if (Logger3.debugEnabled.get()) {
                Logger3.i(
                    "PlayClientManager",
                    "notifyPlayStateChanged: clientConfigMap.size:${clientConfigMap.size}"
                )
            }
            if (matched.isEmpty()) {
                Logger3.i(
                    "PlayClientManager",
                    "notifyPlayStateChanged: no matched clients for playId=$playId"
                )
            } else {
                val failed = ArrayList<Messenger>()
                for ((messenger, config) in matched) {
                    // A client whose binder is already dead gets no message and is only queued for
                    // removal.
                    if (messenger.binder.isBinderAlive) {
                        runCatching {
                            // 1001: 播放状态变化消息
                            val message = Message.obtain(null, 1001).apply {
                                // Only two ints travel: the item index in arg1 and state.code in
                                // arg2. The PlayState object itself is not sent.
                                arg1 = index
                                arg2 = state.code
                            }
                            messenger.send(message)
                            Logger3.i(
                                "PlayClientManager",
                                "notifyPlayStateChanged: sent to client, config=${config.describe()}"
                            )
                        }.exceptionOrNull()?.let { e ->
                            Logger3.e(
                                "PlayClientManager",
                                "notifyPlayStateChanged: send state change error, ${e.message}"
                            )
                            // Any exception from building or sending the message marks this client
                            // as failed, and the loop goes on to the remaining clients.
                            failed.add(messenger)
                        }
                    } else {
                        Logger3.w(
                            "PlayClientManager",
                            "notifyPlayStateChanged: client is dead, config=${config.describe()}"
                        )
                        failed.add(messenger)
                    }
                }
                Logger3.i(
                    "PlayClientManager",
                    "notifyPlayStateChanged: matched=${matched.size}, failed=${failed.size}"
                )
                // Removal starts only after every matched client has been tried, and since matched
                // keys are unique, each client is unregistered at most once per change.
                for (messenger in failed) {
                    clientManager.unregisterClient(messenger)
                }
            }
        }
        // 播放结束类状态（ordinal >= 6）时打点
        if (state.ordinal >= 6) {
            val lastRequest = handler.lastRequest
            statItemPlayEnd(state, lastRequest)
        }
        // 转发给内部的 listener
        handler.playStateListener?.onPlayStateChanged(index, state)
    }

    /**
     * 由播放状态变化时，在 {@link PlayStateListener#onPlayStateChanged} 中打点
     */
    private fun statItemPlayEnd(
        state: PlayState,
        lastRequest: PlayStatInfo,
    ) {
        Logger3.i("ListPlayHandler", "statItemPlayEnd: state = $state")
        val controller = handler.getPlayCtrl()
        // -1 means no index was recorded, so the last entry of playBeans is used instead and
        // written back to the controller. With 5 beans that gives 4. With a null or empty list it
        // stays -1, getOrNull returns null and no event is sent.
        if (controller.lastPlayIndex == -1) {
            controller.lastPlayIndex = (controller.playList?.playBeans?.size ?: 0) - 1
        }
        val playItem = controller.playList?.playBeans?.getOrNull(controller.lastPlayIndex)
        playItem?.let {
            val duration = controller.player.duration
            val lastPlayIndex = controller.lastPlayIndex
            // The played fraction is clamped to 1 and set to 0 when duration is not positive.
            // Progress 30000 over duration 60000 gives 0.5, and 61000 over 60000 gives 1.0.
            val progress = if (duration <= 0) 0F else min(
                1F,
                controller.player.progress.toFloat() / duration.toFloat()
            )
            val count = controller.playList?.size ?: 0

            Logger3.i("ListPlayHandler", "statItemPlayEnd: statInfo.from = ${lastRequest.from}")
            // end_by carries the state's ordinal as text, and any missing taskId, topicId or
            // topicDate extra is reported as an empty string.
            StatHelper.statCommon(
                "event_ab_play_finished",
                mapOf(
                    "from" to lastRequest.from,
                    "inst_id" to lastRequest.instance,
                    "end_by" to state.ordinal.toString(),
                    "task_id" to (it.extra?.get("taskId") ?: ""),
                    "topic_id" to (it.extra?.get("topicId") ?: ""),
                    "topic_date" to (it.extra?.get("topicDate") ?: ""),
                    "duration" to duration.toString(),
                    "progress" to progress.toString(),
                    "index" to lastPlayIndex.toString(),
                    "count" to count.toString(),
                )
            )
            // statPost runs right after statCommon and, like it, only when a play item was found.
            StatHelper.statPost(handler.context, "statItemPlayEnd")
        }
    }
}
