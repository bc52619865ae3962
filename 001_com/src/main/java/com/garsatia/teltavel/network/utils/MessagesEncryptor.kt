/*
 * Works as a function that turns a message batch and a Desensitization into a BriefRequest. With
 * encrypt set, the batch is serialized to JSON and encrypted with the cipher from
 * ServiceTeeHolder.tee. The Base64 ciphertext goes into encryptedMessages and the Base64 key
 * material into encryptedDek. Otherwise the plain list is passed through with an empty key.
 */
package com.garsatia.teltavel.network.utils

import android.util.Base64
import model.BriefMessage
import model.BriefRequest
import privacy.Desensitization

/**
 * Builds a BriefRequest for the given messages batch, encrypting the messages when requested.
 */
class MessagesEncryptor(
    val agent: String,
    val dataInfo: Map<String, Any>?,
    val encrypt: Boolean,
    val isIntegrate: Boolean,
) : (List<BriefMessage>, Desensitization) -> BriefRequest {
    override fun invoke(messagesNew: List<BriefMessage>, desensitization: Desensitization): BriefRequest {
        return if (encrypt) {
            val plaintext = com.google.gson.Gson().toJson(messagesNew)
            // The key is read from the same cipher object that encrypted the data, so ciphertext
            // and key always belong together.
            val pair = ServiceTeeHolder.tee.newEngineAesGCMCipher(null).let { aes ->
                val key = Base64.encodeToString(aes.cipherMaterial, Base64.NO_WRAP)
                // NO_WRAP keeps each Base64 value free of line breaks inside the JSON.
                val enc = Base64.encodeToString(aes.encrypt(plaintext.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
                enc to key
            }
            BriefRequest(
                encryptedDek = pair.second,
                agent = agent,
                messages = emptyList(),
                encryptedMessages = pair.first,
                dataInfo = dataInfo,
                isIntegrate = isIntegrate,
                messagesAsJsonString = true,
                desensitization = desensitization
            )
        } else {
            // With encryptedMessages left null, the serializer falls back to this list and writes
            // it as a JSON string.
            BriefRequest(
                encryptedDek = "",
                agent = agent,
                messages = messagesNew,
                encryptedMessages = null,
                dataInfo = dataInfo,
                isIntegrate = isIntegrate,
                messagesAsJsonString = true,
                desensitization = desensitization
            )
        }
    }
}
