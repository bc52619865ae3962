/*
 * Holds named Int codes for template choice and seedling type, each set kept in an annotation's
 * companion object.
 */
package com.garsatia.server.servicedecision.decisionmanager.constans

import androidx.annotation.Keep

internal object DMConstants {

    /**
     * SOURCE retention drops the annotation from compiled code, so only the constants are usable.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class UseTemplate {
        @Keep
        companion object {
            const val DEFAULT = 0
            const val DESKTOP = 1
            const val NOTIFICATION = 2
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class SeedlingType {
        @Keep
        companion object {
            // 实时
            const val LIVE_TYPE = 1
            // 即时
            const val IMMEDIATE = 2
        }
    }

}
