/*
 * A source-only IntDef that limits annotated ints to two scene values, 16 and 32, each a distinct
 * single bit, so they can be combined.
 */
package com.oplus.shortcuts.player.impl

import androidx.annotation.IntDef
import androidx.annotation.Keep

/**
 * 播放内容场景枚举
 *
 * 场景枚举值采用位掩码
 */
@IntDef(PlayScene.NEWS_BOARD, PlayScene.NEWS_SUBS)
@Retention(AnnotationRetention.SOURCE)
@Keep
annotation class PlayScene {

    companion object {
        const val NEWS_BOARD = 16

        const val NEWS_SUBS = 32
    }
}
