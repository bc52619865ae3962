/*
 * Sends each playlist change, serialized as JSON, to the remote clients subscribed to its playId.
 * Once all sends are done, it unregisters every client that is dead or whose send threw. Nothing
 * happens for a null playlist or for a playId that is null, zero or negative. Unlike state
 * changes, nothing is stored and no inner listener is called.
 */
package com.oplus.shortcuts.player.impl

import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.player.data.PlayList
import java.util.ArrayList
import java.util.LinkedHashMap

class PlaylistListener(val handler: ListPlayHandler) : com.oplus.shortcuts.player.api.PlayListListener {
    override fun onPlayListChanged(playList: PlayList?) {
        // 通知所有订阅者播放列表变化，只有订阅了该playId的客户端才会收到通知
        Logger3.i("ListPlayHandler", "Playlist changed: id=${playList?.playId}, name=${playList?.name}")
        // A playId of 0 or below counts as nothing to announce, so no client is matched, messaged
        // or removed.
        playList?.playId?.takeIf { it > 0 }?.let { playId ->
            val clientManager = handler.clientManager
            Logger3.i("PlayClientManager", "notifyPlaylistChanged, playId=$playId")
            val matched = LinkedHashMap<Messenger, PlayClientManager.SubscribeConfig>()
            for ((messenger, config) in clientManager.clientConfigs) {
                if (config.matches(playId)) {
                    matched[messenger] = config
                }
            }
            if (matched.isEmpty()) {
                Logger3.i(
                    "PlayClientManager",
                    "notifyPlaylistChanged: no matched clients for playId=$playId"
                )
            } else {
                val failed = ArrayList<Messenger>()
                for ((messenger, config) in matched) {
                    if (messenger.binder.isBinderAlive) {
                        runCatching {
                            // 1003: 播放列表变化消息
                            val message = Message.obtain(null, 1003).apply {
                                // arg1 carries the playId, and the whole playlist travels in the
                                // message's data bundle under the key data.
                                arg1 = playId
                            }
                            // The playlist is serialized again for every matched client inside
                            // runCatching, so a serialization error counts as that client's send
                            // failure.
                            message.data.putString("data", GsonTool.toJson(playList))
                            messenger.send(message)
                            Logger3.i(
                                "PlayClientManager",
                                "notifyPlaylistChanged: sent to client, config=${config.describe()}"
                            )
                        }.exceptionOrNull()?.let { e ->
                            Logger3.e("PlayClientManager", "send playlist change error: $e")
                            failed.add(messenger)
                        }
                    } else {
                        // A dead binder gets no message and is queued for removal without a log
                        // line of its own.
                        failed.add(messenger)
                    }
                }
                Logger3.i(
                    "PlayClientManager",
                    "notifyPlaylistChanged: matched=${matched.size}, failed=${failed.size}"
                )
                // Removal runs only after all matched clients have been tried, and each client is
                // removed at most once.
                for (messenger in failed) {
                    clientManager.unregisterClient(messenger)
                }
            }
        }
    }
}
