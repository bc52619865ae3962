/*
 * Turns a JSON array into cards by handing each element back to the context as CommonCard, which
 * under topicNewsCustomGson reaches CommonCardDeserializer.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.oplus.shortcuts.common.log.Logger3
import java.lang.reflect.Type

@Keep
class CommonCardListDeserializer: JsonDeserializer<List<CommonCard>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<CommonCard> {
        if (!json.isJsonArray) {
            Logger3.e(TAG, "deserialize json is not json array: $json")
            // A non-array input returns an empty list, never null.
            return emptyList()
        }
        val list = mutableListOf<CommonCard>()
        json.asJsonArray.forEach {
            // Null cards are skipped, so elements of types 0, 12 and 0 give a two-item list.
            context.deserialize<CommonCard?>(it, CommonCard::class.java)?.let { card -> list.add(card) }
        }
        return list
    }

    companion object {
        private const val TAG = "CommonCardListDeserializer"
    }

}
