package app.timeslice

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Holds two lazily built instances; only gsonLazy is read here.
 */
object GsonUtil2 {
    val gsonLazy = lazy { Gson() }

    val gsonLazyAlt = lazy {
        // Serializes only fields marked with @Expose; other fields are skipped both ways.
        GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    /**
     * The first call builds the shared instance, and later calls reuse it.
     */
    fun <T> fromJson3(cls: Class<T>, json: String): T {
        val gson = gsonLazy.value
        return gson.fromJson(json, cls)
    }
}
