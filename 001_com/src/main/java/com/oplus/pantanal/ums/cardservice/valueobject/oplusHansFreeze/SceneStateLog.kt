package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

/** Lazy log message of the upk resolve check; variant 6: the upk's config names no service id. */
class SceneStateLog(private val variant: Int) : () -> Any? {
    override fun invoke(): Any? = "checkResolveStatus($variant): serviceId is empty"
}
