/*
 * Two engine kinds; @Keep protects the enum and its constant names from shrinking.
 */
package garsatia.app.seedling

import androidx.annotation.Keep

@Keep
enum class SeedingEngineType {
    Lite,

    Standard;
}
