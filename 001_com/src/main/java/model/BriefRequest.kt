package model

import privacy.Desensitization

/**
 * A brief request as BriefRequestSerializer sends it. desensitization stays on the client: its mapping restores
 * the masked text in the reply.
 */
class BriefRequest(
    val encryptedDek: String,
    val agent: String,
    val messages: List<BriefMessage>,
    val encryptedMessages: String?,
    val dataInfo: Map<String, Any>?,
    val isIntegrate: Boolean,
    val messagesAsJsonString: Boolean,
    val desensitization: Desensitization
)
