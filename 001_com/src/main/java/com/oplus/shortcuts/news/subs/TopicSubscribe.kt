/*
 * Holds integer codes for topic subscription states; SOURCE retention keeps the annotation out of
 * compiled output.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * 专题订阅、取消订阅
 */
@Retention(AnnotationRetention.SOURCE)
@Keep
annotation class TopicSubscribe {
    companion object {
        // 订阅
        const val USER_SUBSCRIBE = 1
        const val DEFAULT = 0

        // 默认取消订阅
        const val DEFAULT_UNSUBSCRIBE = -100

        // 用户手动取消订阅
        const val USER_UNSUBSCRIBE = -1
    }
}
