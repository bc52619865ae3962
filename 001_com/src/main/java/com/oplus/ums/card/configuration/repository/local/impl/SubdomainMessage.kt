package com.oplus.ums.card.configuration.repository.local.impl

/** Lazy log message: the sub-domain whose brand codes are asked for. */
class SubdomainMessage(private val subdomain: String, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "getBrandCodes($kind) subdomain $subdomain"
}
