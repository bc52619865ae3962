// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
// The check-update messages between the SDK and the config server; ADAPTER writes and reads them
// (as JSON, with byte strings in base64).
package com.heytap.nearx.tangramconfig.bean

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

/**
 * Each instance converts one message class to and from UTF-8 JSON bytes. decode reads into the
 * class passed at construction, and both directions share the single Gson of the companion.
 */
class MessageAdapter<T>(private val type: Class<T>) {
    fun encode(value: T): ByteArray = GSON.toJson(value).toByteArray(Charsets.UTF_8)
    fun decode(bytes: ByteArray): T = GSON.fromJson(String(bytes, Charsets.UTF_8), type)

    private companion object {
        // Only ByteString gets its own adapter. Other fields go through Gson's reflective mapping,
        // so the snake_case property names are the JSON keys.
        val GSON: Gson = GsonBuilder().registerTypeAdapter(ByteString::class.java, object : TypeAdapter<ByteString>() {
            override fun write(out: JsonWriter, value: ByteString?) {
                // A null value is handed to nullValue instead of reaching base64(), so the
                // writer's own null handling decides what is written.
                if (value == null) out.nullValue() else out.value(value.base64())
            }

            // The reader accepts a JSON null or a string. Okio's decodeBase64 returns null for
            // text that is not valid base64, so such content comes back as null rather than
            // throwing.
            override fun read(reader: JsonReader): ByteString? =
                if (reader.peek() == JsonToken.NULL) { reader.nextNull(); null } else reader.nextString().decodeBase64()
        }).create()
    }
}

/**
 * The builder has fluent setters only for config_code and version. config_version can only be set
 * through its public var and stays null otherwise.
 */
data class CheckUpdateConfigItem(val config_code: String?, val version: Int?, val config_version: Int?) {
    class Builder {
        var config_code: String? = null
        var version: Int? = null
        var config_version: Int? = null
        fun config_code(value: String?) = apply { config_code = value }
        fun version(value: Int) = apply { version = value }
        fun build() = CheckUpdateConfigItem(config_code, version, config_version)
    }
}

data class SystemCondition(
    val adg_model: Int = 0, val build_number: String = "", val channel_id: String = "", val package_name: String = "",
    val preview: Int = 0, val region_code: String = "", val version_code: Int = 0, val platform_os_version: String = "",
    val platform_android_version: Int = 0, val version_name: String = "", val resolution_width: Int = 0,
    val resolution_height: Int = 0, val imei: String? = null
) {
    /**
     * The first nine fields are private with fluent setters, and the last four are public vars set
     * by assignment. All start at the same defaults as the data class, and build passes all
     * thirteen in constructor order.
     */
    class Builder {
        private var adg_model = 0
        private var build_number = ""
        private var channel_id = ""
        private var package_name = ""
        private var preview = 0
        private var region_code = ""
        private var version_code = 0
        private var platform_os_version = ""
        private var platform_android_version = 0
        var version_name = ""
        var resolution_width = 0
        var resolution_height = 0
        var imei: String? = null
        fun adg_model(value: Int) = apply { adg_model = value }
        fun build_number(value: String) = apply { build_number = value }
        fun channel_id(value: String) = apply { channel_id = value }
        fun package_name(value: String) = apply { package_name = value }
        fun preview(value: Int) = apply { preview = value }
        fun region_code(value: String) = apply { region_code = value }
        fun version_code(value: Int) = apply { version_code = value }
        fun platform_os_version(value: String) = apply { platform_os_version = value }
        fun platform_android_version(value: Int) = apply { platform_android_version = value }
        fun build() = SystemCondition(adg_model, build_number, channel_id, package_name, preview, region_code, version_code,
            platform_os_version, platform_android_version, version_name, resolution_width, resolution_height, imei)
    }
}

data class CommonSystemCondition(
    val duid: String?, val ouid: String?, val guid: String?, val model: String?, val platform_brand: String?,
    val android_version: String?, val os_version: String?
) {
    /**
     * There are no fluent setters here: callers assign the public vars, and any left unset reach
     * the message as null.
     */
    class Builder {
        var duid: String? = null
        var ouid: String? = null
        var guid: String? = null
        var model: String? = null
        var platform_brand: String? = null
        var android_version: String? = null
        var os_version: String? = null
        fun build() = CommonSystemCondition(duid, ouid, guid, model, platform_brand, android_version, os_version)
    }
}

data class CheckUpdateConfigRequest(
    val item: List<CheckUpdateConfigItem>, val system_condition: SystemCondition?, val product_id: String?,
    val req_id: String?, val custom_params: Map<String, String>, val product_version: Int?
) {
    /**
     * item starts as an empty list, and system_condition, req_id, product_id and product_version
     * start as null until set.
     */
    class Builder {
        private var item: List<CheckUpdateConfigItem> = emptyList()
        private var system_condition: SystemCondition? = null
        var product_id: String? = null
        private var req_id: String? = null
        /**
         * Callers fill this map in place. build copies it with toMap, so later changes to the
         * builder's map do not reach a request already built, and insertion order is kept.
         */
        val custom_params: MutableMap<String, String> = LinkedHashMap()
        private var product_version: Int? = null
        fun item(value: List<CheckUpdateConfigItem>) = apply { item = value }
        fun system_condition(value: SystemCondition) = apply { system_condition = value }
        fun req_id(value: String) = apply { req_id = value }
        fun product_version(value: Int) = apply { product_version = value }
        fun build() = CheckUpdateConfigRequest(item, system_condition, product_id, req_id, custom_params.toMap(), product_version)
    }
}

data class BatchCheckUpdateConfigRequest(
    val product: List<CheckUpdateConfigRequest>, val common_system_condition: CommonSystemCondition?
) {
    class Builder {
        /**
         * Requests are added to this list directly. build copies it, so each built batch has its
         * own list.
         */
        val product: MutableList<CheckUpdateConfigRequest> = mutableListOf()
        private var common_system_condition: CommonSystemCondition? = null
        fun common_system_condition(value: CommonSystemCondition) = apply { common_system_condition = value }
        fun build() = BatchCheckUpdateConfigRequest(product.toList(), common_system_condition)
    }

    companion object {
        @JvmField
        val ADAPTER = MessageAdapter(BatchCheckUpdateConfigRequest::class.java)
    }
}

/**
 * One config of the server's answer: [version] above 0 is a new version to download from [url] (or
 * to take from [content]); -1 means withdrawn, -2 unknown, 0 disabled.
 */
data class UpdateConfigItem(
    val config_code: String,
    val version: Int?,
    val url: String? = null,
    val md5: String? = null,
    val size: Int? = null,
    val type: Int?,
    val download_under_wifi: Int? = null,
    val config_version: Int? = null,
    val content: ByteString? = null
)

/**
 * Gson fills these by property name, and keys absent from the server's JSON are left null, so
 * callers must handle a null item list and a null product_version.
 */
data class CheckUpdateConfigResponse(val item: List<UpdateConfigItem>?, val product_version: Int?)

/**
 * It is decoded through its ADAPTER. error_code and product stay null when the response omits
 * them.
 */
data class BatchCheckUpdateConfigResponse(val error_code: Int?, val product: List<CheckUpdateConfigResponse>?) {
    companion object {
        @JvmField
        val ADAPTER = MessageAdapter(BatchCheckUpdateConfigResponse::class.java)
    }
}
