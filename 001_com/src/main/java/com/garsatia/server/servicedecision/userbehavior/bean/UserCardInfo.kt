package com.garsatia.server.servicedecision.userbehavior.bean

/**
 * One item of the "batchIntent" JSON list that a card host reports: what the user did with a
 * service card (eventCode) and, for feedback, why. intent holds the decided intent as JSON.
 */
data class UserCardInfo(
    val eventCode: Int = 0,
    val intent: String? = null,
    val serviceId: String = "",
    val sceneId: Long = 0,
    val serviceLevel: String? = null,
    val cardSleeveType: Int = 0,
    val cardType: Int = 0,
    val serviceInstanceId: String? = null,
    val serviceInstanceIds: String? = null,
    val entryType: Int = 0,
    val supportEntry: Int = 0,
    val finalRank: Int = 0,
    val timeStamp: Long = 0,
    val feedbackType: String? = null,
    val intentFeedbackType: Int = 0,
    val ok: Int? = null,
    val reason: String? = null,
)
