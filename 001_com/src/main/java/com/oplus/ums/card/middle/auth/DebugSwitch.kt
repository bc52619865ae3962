package com.oplus.ums.card.middle.auth

/**
 * Developer switch that turns the package authentication off; only developer builds register one.
 */
interface DebugSwitch {
    fun isEnable(): Boolean
}
