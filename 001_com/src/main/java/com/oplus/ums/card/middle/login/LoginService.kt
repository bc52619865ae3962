package com.oplus.ums.card.middle.login

/**
 * Account login of the card service: started once, then asked for the user's age level.
 */
interface LoginService {
    fun init()

    fun getUserAgeLevel(): AgeLevel
}
