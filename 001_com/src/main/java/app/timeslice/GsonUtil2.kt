package app.timeslice

import androidx.window.embedding.j0_2
import androidx.window.embedding.k0_2

/**
 * Holds two lazily built instances; only gsonLazy is read here.
 */
object GsonUtil2 {
    val gsonLazy = lazy(
        j0_2(5)
    )

    val gsonLazyAlt = lazy(
        k0_2(3)
    )

    /**
     * The first call builds the shared instance, and later calls reuse it.
     */
    fun <T> fromJson3(cls: Class<T>, json: String): T {
        val gson = gsonLazy.value
        return gson.fromJson(json, cls)
    }
}
