/*
 * Tracks one subscription config and one linked binder death recipient per client Messenger. It
 * sends each newly registered client the newest cached state whose playId that client's config
 * matches. registerClient unlinks the old recipient when a client's config changes, links a new
 * one, and stores the config only after linking succeeds. unregisterClient removes both entries,
 * and once no client remains it clears the cached states and runs onCleanCallback. Depending on
 * its mode, SubscribeConfig matches every id, the top nibble, the top byte or the full playId.
 */
package com.oplus.shortcuts.player.impl

import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.common.PlayState
import app.pool.ErrorLog

private const val TAG = "PlayClientManager"

private const val SUBSCRIBE_ALL = 0
private const val SUBSCRIBE_SCENE = 1
private const val SUBSCRIBE_TYPE = 2
private const val SUBSCRIBE_EXACT = 3

/**
 * 客户端管理器
 *
 * 核心职责：
 * 1. 维护客户端订阅配置
 * 2. 缓存播放状态
 * 3. 根据订阅配置分发状态
 */
class PlayClientManager() {
    /**
     * Keyed by client Messenger, so a client holds at most one config; an entry is written only
     * after linkToDeath succeeds.
     */
    val clientConfigs = mutableMapOf<Messenger, SubscribeConfig>()

    /**
     * 按 playId 存储的状态数据
     */
    val playStates = mutableMapOf<Int, PlayStateInfo>()

    /**
     * 清理回调
     */
    var onCleanCallback: (() -> Unit)? = null

    var playInitiatorClientId = -1

    /**
     * Holds the recipient linked for each client, so it can be unlinked when the client
     * re-registers with a different config or unregisters.
     */
    val deathRecipients = mutableMapOf<Messenger, IBinder.DeathRecipient>()

    fun notifyState(
        playId: Int,
        newClient: Messenger,
        config: SubscribeConfig
    ) {
        // Picks the newest state by curTimestamp among all cached playIds the config matches; the
        // playId argument is used only in the log.
        val matchedMap = playStates.filterKeys(config::matches)
        val latestState = matchedMap.values.maxByOrNull { it.curTimestamp }

        if (latestState == null) {
            Logger3.info(TAG, "notifyStateToNewClient: no matched state")
            return
        }

        Logger3.info(TAG, "notifyStateToNewClient: playId=$playId, state=$latestState")

        // A send failure, such as a dead remote binder, is logged and not rethrown.
        runCatching {
            // 播放状态通知消息
            val message = Message.obtain(null, 1001).apply {
                arg1 = latestState.index
                arg2 = latestState.state.code
            }

            newClient.send(message)
        }.onFailure { t ->
            ErrorLog.log("notifyStateToNewClient error: ", t.message, TAG)
        }
    }

    fun registerClient(playId: Int, client: Messenger?, mode: Int) {
        if (client == null) {
            Logger3.error(TAG, "registerClient: client is null")
            return
        }

        val newConfig = SubscribeConfig(mode, playId)
        val oldConfig = clientConfigs[client]
        if (oldConfig != null) {
            // Configs are compared by describe(), so a SCENE config whose new playId differs only
            // below the scene nibble counts as unchanged and keeps its old playId.
            if (oldConfig.describe() == newConfig.describe()) {
                Logger3.debug(TAG, "registerClient: client already registered with same config")
                return
            }

            Logger3.debug(TAG, "registerClient: client config changed, old=${oldConfig.describe()}, new=${newConfig.describe()}")
            //订阅需要先解绑原来
            clientConfigs.remove(client)
            // Unlinking here keeps the binder from holding a stale recipient for the replaced
            // config.
            deathRecipients.remove(client)?.let { client.binder.unlinkToDeath(it, 0) }
        }

        runCatching {
            val deathRecipient = ConfigDeathRecipient(newConfig, this, client)
            // If linking throws, neither map gets this client and no state is sent; after a config
            // change the client is then left unregistered.
            client.binder.linkToDeath(deathRecipient, 0)

            clientConfigs[client] = newConfig
            deathRecipients[client] = deathRecipient
            Logger3.info(TAG, "registerClient($mode): playId=$playId, total clients=${clientConfigs.size}")

            notifyState(playId, client, newConfig)
        }.onFailure { t ->
            ErrorLog.log("registerClient error: ", t.message, TAG)
        }
    }

    fun unregisterClient(client: Messenger) {
        runCatching {
            val config = clientConfigs.remove(client)
            if (config == null) {
                Logger3.debug(TAG, "unregisterClient: config($client) not found")
                return
            }

            deathRecipients.remove(client)?.also {
                Logger3.info(TAG, "unregisterClient: unlink deathRecipient")
                client.binder.unlinkToDeath(it, 0)
            }

            // Counts clients whose mode is not SUBSCRIBE_ALL; the number is only logged.
            val actives = clientConfigs.entries.takeIf(MutableCollection<MutableMap.MutableEntry<Messenger, SubscribeConfig>>::isNotEmpty)?.sumOf {
                if (it.value.mode == SUBSCRIBE_ALL) 0 else 1
            } ?: 0

            val available = clientConfigs.size
            Logger3.info(TAG, "unregisterClient: config=${config.describe()}, actives=$actives, available=$available")

            // 当所有客户端都注销时，清理状态并触发回调
            if (available == 0) {
                playStates.clear()
                Logger3.info(TAG, "All clients unregistered, trigger clean callback")
                onCleanCallback?.invoke()
            }
        }.onFailure { t ->
            ErrorLog.log("unregisterClient error: ", t.message, TAG)
        }
    }

    /**
     * 播放状态信息
     */
    data class PlayStateInfo(
        val index: Int = -1,
        val state: PlayState = PlayState.PLAY_STATE_UNKNOWN,
        val curTimestamp: Long = System.currentTimeMillis(),
    )

    /**
     * 订阅配置
     */
    data class SubscribeConfig(val mode: Int, val playId: Int) {
        /**
         * 判断指定的 playId 是否匹配该配置
         *
         * 匹配规则：
         * - [SUBSCRIBE_ALL]：匹配所有
         * - [SUBSCRIBE_SCENE]：匹配场景标识（高4位）
         * - [SUBSCRIBE_TYPE]：匹配场景类型（高8位）
         * - [SUBSCRIBE_EXACT]：精确匹配 playId
         * - 其他：不匹配
         *
         * @param targetPlayId 要匹配的播放ID
         * @return true 表示匹配，false 表示不匹配
         */
        fun matches(targetPlayId: Int): Boolean = if (mode == SUBSCRIBE_ALL) {
            true
        } else when (mode) {
            // Example: playId 0x12000005 gives 0x12 and 0xF0 = 0x10, and target 0x1F000001 also
            // gives 0x10, so they match although their top bytes differ.
            SUBSCRIBE_SCENE -> (playId ushr 24 and 0xF0) == (targetPlayId ushr 24 and 0xF0)
            // The same two ids under this mode compare 0x12 with 0x1F and do not match.
            SUBSCRIBE_TYPE -> PlayIdGenerator.extractType(playId) == PlayIdGenerator.extractType(targetPlayId)
            SUBSCRIBE_EXACT -> playId == targetPlayId
            else -> false
        }

        fun describe(): String = when (mode) {
            SUBSCRIBE_ALL -> "all"
            SUBSCRIBE_SCENE -> "scene:${(playId ushr 24) and 0xF0}"
            SUBSCRIBE_TYPE -> "scene_type:${PlayIdGenerator.extractType(playId)}"
            SUBSCRIBE_EXACT -> "exact:${playId}"
            else -> "unknown:${playId}"
        }
    }
}
