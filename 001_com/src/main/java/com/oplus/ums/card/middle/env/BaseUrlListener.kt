package com.oplus.ums.card.middle.env

/** Told when the host changes the test base URL of the server requests. */
fun interface BaseUrlListener<T> {
    fun onValueChanged(value: T)
}
