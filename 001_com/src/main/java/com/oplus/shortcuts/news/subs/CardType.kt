/*
 * Runtime-retained integer card type codes: zero marks the default news card, 11 to 14 mark sport
 * match stages.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class CardType {
    companion object {
        const val NEWS_DEFAULT = 0

        const val SPORT_BEFORE_MATCH = 11
        const val SPORT_IN_MATCH = 12
        const val SPORT_AFTER_MATCH = 13
        const val SPORT_MAJOR_EVENT = 14
    }
}
