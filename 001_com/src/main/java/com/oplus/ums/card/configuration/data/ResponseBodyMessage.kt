package com.oplus.ums.card.configuration.data

/** Lazy log message: the cloud's answer to a brand-code request. */
class ResponseBodyMessage(private val body: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "getFromCloud($kind) response $body"
}
