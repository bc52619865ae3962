package com.oplus.shortcuts.player.common

/**
 * State of a play list. The order counts: callers branch on the ordinal and treat everything from
 * [PLAY_STATE_START] up to but not including [PLAY_STATE_STOPPED] as running, and everything from
 * [PLAY_STATE_STOPPED] on as ended. [code] is what goes over the player service's Messenger.
 */
enum class PlayState(val code: Int) {
    PLAY_STATE_UNKNOWN(0),
    PLAY_STATE_START(1),
    PLAY_STATE_PREPARING(2),
    PLAY_STATE_BUFFERING(3),
    PLAY_STATE_PLAYING(4),
    PLAY_STATE_PAUSED(5),
    PLAY_STATE_STOPPED(6),
    PLAY_STATE_ERROR(7),
    PLAY_STATE_PLAYED(8),
}
