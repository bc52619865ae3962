package com.garsatia.teltavel.network.bean

/** Who speaks in a brief message. */
enum class ROLE(val value: String) {
    ROLE_USER("user")
}
