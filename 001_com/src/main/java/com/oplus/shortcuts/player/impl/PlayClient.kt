package com.oplus.shortcuts.player.impl

import androidx.annotation.Keep

/**
 * 播放客户端枚举
 */
@Retention(AnnotationRetention.SOURCE)
@Keep
annotation class PlayClient {

    /**
     * Values 1x are TTS clients, 2x are podcast clients, and single digits are general clients.
     * CLEAR_ALL is negative so it cannot collide with a real client value.
     */
    companion object {
        /** 卡片播放，采用 TTS 播放引擎 */
        const val TTS_CLIENT_CARD = 11

        /** 卡片播放，用于兼容旧组件的播放类型 */
        const val TTS_CLIENT_COMPAT = 10

        /** 工具组件简报播放，采用 TTS 播放引擎 */
        const val TTS_CLIENT_BRIEF_WIDGET = 12

        /** 主题类详情页播放，采用 TTS 播放引擎 */
        const val TTS_CLIENT_HOST_ACTIVITY = 13

        /** 播客卡片样式 */
        const val PODCAST_CLIENT_CARD = 21

        /** 播客实况窗样式 */
        const val PODCAST_CLIENT_BRIEF_WIDGET = 22

        /** 播客详情页样式 */
        const val PODCAST_CLIENT_HOST_DETAIL = 23

        /** 普通播放台 */
        const val COMMON_PLAY_STATION = 1

        /** MediaSession 插件客户端 */
        const val MEDIA_SESSION_CONTROL = 2

        /** 清除全部客户端 */
        const val CLEAR_ALL = -1
    }
}
