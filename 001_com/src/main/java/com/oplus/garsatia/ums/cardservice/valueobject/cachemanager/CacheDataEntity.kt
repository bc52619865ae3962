/*
 * Defines one Room table row that holds a card's serialized UI bytes, keyed by card index, card
 * type and host id together.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "CacheDataEntity",
    primaryKeys = ["cardIndex", "cardType", "hostId"]
)
data class CacheDataEntity(
    @JvmField val cardIndex: Int,
    @JvmField val cardType: Int,
    @JvmField val hostId: Int = 0,
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    @JvmField val uiData: ByteArray = byteArrayOf()
)
