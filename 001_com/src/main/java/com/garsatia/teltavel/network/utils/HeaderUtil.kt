package com.garsatia.teltavel.network.utils

import java.util.UUID

object HeaderUtil {
    /** A new id for one request to the brief server. */
    fun generateRecordId(): String = UUID.randomUUID().toString().replace("-", "")
}
