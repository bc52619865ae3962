/*
 * Wraps a Room result that pairs a service row with its cards, and turns it into a
 * SeedlingCacheInfo. Room fills cards by matching service_id, and the init block copies them into
 * the service entity. buildEntityWithAction then merges the service fields with data taken from
 * the cards.
 */
package app.service.entity

import androidx.room.Embedded
import androidx.room.Relation
import app.seedling.SeedlingCacheInfo

data class ServiceWithCards(
    @Embedded
    val serviceEntity: ServiceEntity,
    @Relation(
        parentColumn = "service_id",
        entityColumn = "service_id"
    )
    val cards: List<CardInfo2>
) {
    init {
        serviceEntity.cards = cards
    }

    fun buildEntityWithAction(action: String): SeedlingCacheInfo {
        val sizeBuilder = StringBuilder()
        for (cardInfo in cards) {
            // Every size is followed by a comma, and trim() strips only whitespace, so sizes 2 and
            // 4 give "2,4,".
            sizeBuilder.append(cardInfo.size).append(",")
        }
        var packageName = ""
        var componentName = ""
        var minHostVersion: Long = 0
        if (cards.isNotEmpty()) {
            packageName = cards[0].packageName ?: ""
            componentName = cards[0].componentName ?: ""
            // Only the first card supplies package, component and host version. A null version
            // there becomes Long.MAX_VALUE, while an empty card list leaves 0.
            minHostVersion = cards[0].minHostVersion ?: Long.MAX_VALUE
        }

        return SeedlingCacheInfo(
            serviceEntity.serviceId,
            serviceEntity.versionCode.toLong(),
            serviceEntity.url,
            serviceEntity.name,
            serviceEntity.domain,
            serviceEntity.action,
            serviceEntity.supportEntry,
            sizeBuilder.trim().toString(),
            100,
            serviceEntity.platformVersion.toLong(),
            packageName,
            componentName,
            minHostVersion,
            0,
            action,
            serviceEntity.seedlingType,
            serviceEntity.useTemplate
        ).apply {
            state = 0
            extra = serviceEntity.cardConfig ?: ""
        }
    }
}
