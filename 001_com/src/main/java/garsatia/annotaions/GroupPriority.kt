/*
 * Source-only annotation that names four group priority tiers, T0 to T3, coded 1 to 4.
 */
package garsatia.annotaions

import androidx.annotation.Keep

@Keep
@Retention(AnnotationRetention.SOURCE)
annotation class GroupPriority {
    companion object {
        const val T0: Int = 1
        const val T1: Int = 2
        const val T2: Int = 3
        const val T3: Int = 4
    }
}
