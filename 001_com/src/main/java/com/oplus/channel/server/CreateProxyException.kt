package com.oplus.channel.server

/**
 * Thrown when a client proxy cannot be created.
 */
class CreateProxyException : Exception {
    /**
     * Mirrors the four standard Exception constructors, so callers can attach a message, a cause,
     * or both.
     */
    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)
}
