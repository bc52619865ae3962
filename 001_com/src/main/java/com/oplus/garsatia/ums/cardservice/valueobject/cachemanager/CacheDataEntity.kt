package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key means one cached row per card index, card type and host.
 */
@Entity(
    tableName = "CacheDataEntity",
    primaryKeys = ["cardIndex", "cardType", "hostId"]
)
/**
 * An empty uiData default lets a key-only entity be built for deletes.
 */
data class CacheDataEntity(
    val cardIndex: Int,
    val cardType: Int,
    val hostId: Int = 0,
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    val uiData: ByteArray = byteArrayOf()
)
