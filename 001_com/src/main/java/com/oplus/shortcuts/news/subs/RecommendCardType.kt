/*
 * Source-retained annotation of recommend card states; it is discarded at compile time, so fields
 * marked with it remain plain Int values.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * States of the recommend card.
 * */
@Retention(AnnotationRetention.SOURCE)
@Keep
annotation class RecommendCardType {
    companion object {
        const val STATE_SUBSCRIBER_INIT = -1000
        const val NOT_SHOW = -100
        const val RESOURCE_LOAD_ERROR = -200
        const val NET_ERROR = -400
        const val LOADING = 0
        const val NORMAL = 100
    }
}
