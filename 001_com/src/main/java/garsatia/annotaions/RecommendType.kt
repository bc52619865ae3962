/*
 * Source-only annotation listing four recommendation kinds as the ints 1 to 4. Only its constants
 * are left after compilation.
 */
package garsatia.annotaions

import androidx.annotation.Keep

@Keep
@Retention(AnnotationRetention.SOURCE)
annotation class RecommendType {
    companion object {
        const val NORMAL: Int = 1
        const val SYSTEM: Int = 2
        const val DEFAULT: Int = 3
        const val OPT_REC: Int = 4
    }
}
