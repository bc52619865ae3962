/*
 * Builds a PlayStatInfo from the Message's Bundle, turning missing keys into empty strings.
 */
package com.oplus.shortcuts.player.impl

import android.os.Message

inline fun Message.parseStatInfo() = PlayStatInfo(
    trigger = data.getString("trigger").orEmpty(),
    instance = data.getString("instId").orEmpty(),
    from = data.getString("from").orEmpty(),
)
