/*
 * Holds integer play type codes; PlayStation's client uses PLAY_STATION, and masking with 0xf0
 * turns 17 and 18 into 16, and 33 and 34 into 32.
 */
package com.oplus.shortcuts.player.impl

import androidx.annotation.Keep

@Retention(AnnotationRetention.SOURCE)
@Keep
annotation class PlayType {
    companion object {
        const val PLAY_STATION: Int = 127
        const val NEWS_BOARD_TTS_BRIEF: Int = 17
        const val NEWS_BOARD_TTS_FULL: Int = 18
        const val NEWS_SUBS_TODAY: Int = 33
        const val NEWS_SUBS_TOPIC_DETAIL: Int = 34
    }
}
