/*
 * Builds one lazily created Gson that routes CommonCard and List<CommonCard> through the custom
 * deserializers and writes null fields when serializing.
 */
@file:JvmName("CommonCardDeserializerKt")

package com.oplus.shortcuts.news.subs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

val topicNewsCustomGson by lazy {
    GsonBuilder()
        .registerTypeAdapter(
            CommonCard::class.java,
            CommonCardDeserializer()
        )
        .registerTypeAdapter(
            object : TypeToken<List<CommonCard>>() {}.type,
            CommonCardListDeserializer()
        )
        .serializeNulls()
        .create()
}
