/*
 * Picks a concrete card class from a JSON object's cardType field and parses the object as that
 * class; non-objects and unknown types yield null.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.oplus.shortcuts.common.log.Logger3
import java.lang.reflect.Type

@Keep
class CommonCardDeserializer: JsonDeserializer<CommonCard> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CommonCard? {
        if (!json.isJsonObject) {
            Logger3.d(TAG, "deserialize json is not a json object: $json")
            return null
        }
        val jsonElement = json.asJsonObject.get(CommonCard.KEY_CARD_TYPE)
        // A missing card type is treated as the default news card
        val card = when (jsonElement?.asInt ?: CardType.NEWS_DEFAULT) {
            CardType.NEWS_DEFAULT -> TopicNews::class.java
            else -> null
        }
        card ?: return null
        // A plain Gson is used here, so adapters registered on topicNewsCustomGson do not apply
        // inside TopicNews.
        return INTERNAL_GSON.fromJson(json, card)
    }

    companion object {
        private const val TAG = "CommonCardDeserializer"
        private val INTERNAL_GSON = Gson()
    }

}
