package com.oplus.ums.card.middle.env

/** Told when the host changes the server environment. */
fun interface EnvConfigListener {
    fun onEnvChanged()
}
