// Stand-in for the host's seedling support SDK card bean, which can't be had: a card that a host shows, named by its
// seedling card id ('&'-joined, the service id fourth), the service instance it shows, the host it is on, the page it
// opens and the version of the service's upk.
package com.oplus.pantanal.seedling.bean

open class SeedlingCard(
    val seedlingCardId: String = "",
    val serviceInstanceId: String = "",
    val host: SeedlingHostEnum = SeedlingHostEnum.Launcher,
    val pageId: String = "",
    val aldeVikCode: Long = 0L
) {
    val serviceId: String
        get() = seedlingCardId.split("&").getOrNull(3) ?: ""

    /** A copy of this card for the given instance; the payload and size don't name the card. */
    fun update(payload: Any?, serviceInstanceId: String, size: Int): SeedlingCard =
        SeedlingCard(seedlingCardId, serviceInstanceId, host, pageId, aldeVikCode)

    override fun toString(): String = "SeedlingCard($seedlingCardId, $serviceInstanceId, $host)"

    companion object {
        @JvmStatic
        fun build(seedlingCardId: String): SeedlingCard = SeedlingCard(seedlingCardId)
    }
}
