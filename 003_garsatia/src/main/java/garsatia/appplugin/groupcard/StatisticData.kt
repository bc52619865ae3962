/*
 * Immutable record of one card's statistics fields, covering host, service, ranking, scene and
 * feedback data; as a data class it gets value equality, copy and component functions.
 */
package garsatia.appplugin.groupcard

import garsatia.appplugin.groupcard.feedback.Feedback

/**
 * The nullable fields may be left absent, while the non-nullable ones, such as serviceId and
 * policy, must be given at construction.
 */
data class StatisticData(
        val hostId: Int,
        val entranceType: Int,
        val serviceId: String,
        val category: Int,
        val cardType: Int,
        val intentId: Long,
        val policy: String,
        val serviceCategory: Int,
        val isMustRecommend: Boolean,
        val isGuaranteedCard: Boolean,
        val finalRank: Int,
        val sceneId: Long,
        val serviceLevel: String?,
        val serviceInstanceId: String?,
        val subDomain: String?,
        val serviceName: String?,
        val feedback: Feedback?,
        val childHostId: Int,
        val action: String?,
        val packageName: String?,
        val cardId: Int,
        val isDefaultService: Boolean
)
