/*
 * Source-only annotation with two seedling kinds: LIVE as 1 and IMMEDIATE as 2.
 */
package garsatia.annotaions

import androidx.annotation.Keep

@Keep
@Retention(AnnotationRetention.SOURCE)
annotation class SeedlingType {
    companion object {
        const val LIVE: Int = 1
        const val IMMEDIATE: Int = 2
    }
}
