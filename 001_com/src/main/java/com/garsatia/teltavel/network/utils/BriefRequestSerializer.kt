/*
 * Builds the JSON for a BriefRequest by hand. It always writes encryptedDEK, agent and
 * isIntegrate, and adds dataInfo only when it is present. Messages take one of three forms: the
 * encrypted string, the list as a single JSON string, or the list as a nested array.
 */
package com.garsatia.teltavel.network.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import model.BriefRequest
import java.lang.reflect.Type

/**
 * Custom Gson serializer for BriefRequest
 */
class BriefRequestSerializer : JsonSerializer<Any> {
    
    override fun serialize(src: Any, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val briefRequest = src as BriefRequest
        val gson = Gson()
        
        val jsonObject = JsonObject()
        
        // Add encryptedDEK field - use 'encryptedDEK' capital DEK
        jsonObject.addProperty("encryptedDEK", briefRequest.encryptedDek)
        jsonObject.addProperty("agent", briefRequest.agent)
        jsonObject.addProperty("isIntegrate", briefRequest.isIntegrate)
        
        // Add dataInfo if not null
        briefRequest.dataInfo?.let { dataInfo ->
            jsonObject.add("dataInfo", gson.toJsonTree(dataInfo))
        }
        
        // Add messages/encrypted data
        briefRequest.encryptedMessages?.let { encrypted ->
            jsonObject.addProperty("messages", encrypted)
        } ?: run {
            // Reached only when encryptedMessages is null, so plaintext messages never appear next
            // to ciphertext.
            val messages = briefRequest.messages
            // When the flag is set, messages are sent as one escaped string such as "[{...}]"
            // rather than as a JSON array.
            if (briefRequest.messagesAsJsonString) {
                jsonObject.addProperty("messages", gson.toJson(messages))
            } else {
                jsonObject.add("messages", gson.toJsonTree(messages))
            }
        }
        
        return jsonObject
    }
}
