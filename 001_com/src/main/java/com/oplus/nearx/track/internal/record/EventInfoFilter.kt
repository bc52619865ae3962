/*
 * Strips listed keys from a bean's event_info JSON in place. A bracketed, comma-separated list
 * such as "[a,b]" is unwrapped and each name is removed in turn.
 */
@file:JvmName("EventInfoFilter")

package com.oplus.nearx.track.internal.record

import android.text.TextUtils

import org.json.JSONObject

/**
 * Description: 删除部分EventInfo中的参数
 */
fun removeEventInfoKeys(keys: String, bean: TrackBean) {
    var key = keys
    if (TextUtils.equals(
            "[",
            key[0].toString() + ""
        ) && TextUtils.equals("]", key.get(key.length - 1).toString() + "")
    ) {
        key = key.trim()
            .substring(1, key.length - 1)
    }

    if (key.isEmpty()) {
        return
    }
    // Names are split on commas without trimming, so "a, b" looks for " b".
    for (envKey in key.split(",")) {
        try {
            // event_info is reparsed on every pass so earlier removals carry over. Unparsable JSON
            // is swallowed and leaves event_info as it was.
            val eventInfoJson = JSONObject(bean.event_info)
            if (eventInfoJson.has(envKey)) {
                eventInfoJson.remove(envKey)
                bean.event_info = eventInfoJson.toString()
            }
        } catch (ignore: Exception) {
        }
    }
}
