package com.garsatia.teltavel.network.client.constant

/** Result codes of the brief server's replies and of the client. */
enum class BriefErrorCode(val code: Int) {
    SUCCESS(0),
    NETWORK_ERROR(-1)
}
