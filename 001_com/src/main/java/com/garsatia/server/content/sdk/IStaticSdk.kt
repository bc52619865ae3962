package com.garsatia.server.content.sdk

import androidx.annotation.Keep

/**
 * Define the interfaces that should be provided by the static server for the caller, the supplier.
 */
class IStaticSdk {
    /**
     * SOURCE retention means this annotation is absent at runtime; only the int constants remain.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class RecommendType {
        @Keep
        companion object {
            const val NORMAL = 1
            const val SYSTEM = 2
            const val DEFAULT = 3
            const val OPT_REC = 4
        }
    }
}
