/*
 * Converts between JSON strings and objects with Moshi. The layout factory and both layout
 * adapters are registered ahead of the reflective Kotlin factory, so the reflective factory serves
 * only types they decline. Each call builds a new Moshi instance. Failures are logged and come
 * back as null or an empty string instead of an exception.
 */
package json

import app.layout.LayoutAdapterA
import app.layout.LayoutAdapterB
import app.layout.LayoutFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.oplus.seedling.common.log.SDPLog as CommonLog


object JsonUtils2 {


    @JvmStatic
    fun <T> fromJsonString(json: String, cls: Class<T>): T? {
        return try {
            val moshi = Moshi.Builder()
                .add(LayoutFactory.get())
                .add(LayoutAdapterA())
                .add(LayoutAdapterB())
                .addLast(KotlinJsonAdapterFactory())
                .build();
            val jsonAdapter: JsonAdapter<T> = moshi.adapter(cls)
            // fromJson gives null for a JSON null literal, and the unchecked cast passes that null
            // through.
            jsonAdapter.fromJson(json) as T
        } catch (ex: Throwable) {
            CommonLog.info(
                "JsonUtils",
                "fromJsonString failed,msg = ${ex.message}"
            )
            return null
        }
    }

    /*
        * T: type of the target object
        * */
    @JvmStatic
    fun <T> toJsonString(
        bean: T,
        cls: Class<T>
    ): String {
        return try {
            val moshi = Moshi.Builder()
                .add(LayoutFactory.get())
                .add(LayoutAdapterA())
                .add(LayoutAdapterB())
                .addLast(KotlinJsonAdapterFactory())
                .build();
            val jsonAdapter: JsonAdapter<T> = moshi.adapter(cls)
            // An empty string as the result means failure, not an empty document.
            jsonAdapter.toJson(bean)
        } catch (ex: Throwable) {
            CommonLog.info(
                "JsonUtils",
                "toJsonString failed,msg = ${ex.message}"
            )
            ""
        }
    }

}
