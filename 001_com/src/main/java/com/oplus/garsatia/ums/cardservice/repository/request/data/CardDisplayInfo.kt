package com.oplus.garsatia.ums.cardservice.repository.request.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One cached card display row; the type, business id and host id together are its key, and the
 * source tells which client showed it (1 is the launcher).
 */
@Entity(
    tableName = "card_service_display",
    primaryKeys = ["type", "business_id", "host_id"]
)
data class CardDisplayInfo(
    @ColumnInfo(name = "type") @JvmField val cardType: String,
    @ColumnInfo(name = "business_id") @JvmField val cardId: String,
    @ColumnInfo(name = "host_id") @JvmField val hostId: String,
    @ColumnInfo(name = "source") @JvmField val source: Int
)
