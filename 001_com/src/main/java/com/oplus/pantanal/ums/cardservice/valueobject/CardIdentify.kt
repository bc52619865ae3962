/*
 * Names one card by its index, type and host id, and passes it between processes as a Parcelable.
 * Only those three ints go into the parcel, so createType, cardEntrance, pending and tag come back
 * at their defaults after unparceling. serviceName and the lazy keys are looked up from hostId in
 * the companion's maps.
 */
package com.oplus.pantanal.ums.cardservice.valueobject

import android.os.Parcel
import android.os.Parcelable

data class CardIdentify(
    val cardIndex: Int,
    val cardType: Int,
    val hostId: Int
) : Parcelable {

    var createType: Int = -1 // 卡片创建类型，默认 -1
    var cardEntrance: Int = -1 // 入口
    /**
     * Set once at construction; a hostId missing from sHostServiceNames yields an empty name.
     */
    val serviceName: String = sHostServiceNames[hostId] ?: ""

    var pending: Boolean = false

    var tag: String? = null   // 不为空时作为 displayName

    /**
     * Example: cardType 5, cardIndex 1, hostId 40 gives "5&1&40#seedling_client_aod"; hostId 1 has
     * no entrance entry, so the key is just identityKey.
     */
    val entranceKey by lazy {
        sCardEntranceNames[hostId]?.let {
            "$identityKey#$it"
        } ?: identityKey
    }

    val identityKey by lazy {
        "${cardType}&${cardIndex}&$hostId"
    }

    companion object CREATOR : Parcelable.Creator<CardIdentify> {
        // hostId 对应的服务名
        private val sHostServiceNames = mapOf(
            0 to "card_service",
            1 to "card_service_launcher",
            2 to "card_service",
            3 to "card_service_launcher",
            30 to "seedling_client_notification",
            40 to "seedling_client_notification",
            20 to "seedling_client_notification",
            60 to "seedling_client_secondary_notification",
            70 to "seedling_client_secondary_notification"
        )

        // hostId 对应的入口名，用于拼接 entranceKey
        internal val sCardEntranceNames = mapOf(
            30 to "seedling_client_notification",
            40 to "seedling_client_aod",
            20 to "seedling_client_statusbar",
            60 to "seedling_client_secondary_lockscreen",
            70 to "seedling_client_secondary_notification"
        )

        /**
         * Reads in the same order writeToParcel writes: cardIndex, cardType, hostId.
         */
        override fun createFromParcel(parcel: Parcel): CardIdentify {
            return CardIdentify(parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<CardIdentify?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cardIndex)
        dest.writeInt(cardType)
        dest.writeInt(hostId)
    }

    override fun toString() =
        "CardIdentify(cardIndex=$cardIndex, cardType=$cardType, hostId=$hostId, cardCreateType=$createType, cardEntrance=$cardEntrance"
}
