/*
 * Converts a Bundle into a JSONObject key by key, and nested Bundles become nested JSON objects.
 */
package com.oplus.ums.common.convertor

import android.os.Bundle
import org.json.JSONObject

class BundleJsonConvertor : JsonConverter<JSONObject, Bundle> {
    override fun from(data: Bundle): JSONObject {
        return toJson(data)
    }

    private fun toJson(data: Bundle): JSONObject = JSONObject().apply {
        data.keySet().forEach {
            val value = data[it]
            put(
                it,
                JSONObject.wrap(
                    if (value is Bundle) {
                        // Nested bundles go through the converter that ConverterRegistry returns
                        // for this class rather than calling toJson directly.
                        ConverterRegistry.get(BundleJsonConvertor::class.java).from(value)
                    } else {
                        value
                    }
                )
            )
        }
    }
}
