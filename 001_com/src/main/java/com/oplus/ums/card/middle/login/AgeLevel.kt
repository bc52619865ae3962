package com.oplus.ums.card.middle.login

/**
 * Age level of the logged-in account, as the account info names it.
 */
enum class AgeLevel {
    CHILD,
    UNKNOWN,
    UN_LOGIN,
}
