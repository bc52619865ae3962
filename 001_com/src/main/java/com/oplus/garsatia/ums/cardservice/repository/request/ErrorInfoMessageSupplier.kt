package com.oplus.garsatia.ums.cardservice.repository.request

/**
 * Builds a log message from [error]; [type] selects the message.
 */
class ErrorInfoMessageSupplier(private val error: Throwable, private val type: Int) : () -> String {

    override fun invoke(): String {
        // Types 0 and 2 use only the message, which may be "null"; type 1 uses toString, so the
        // class name is included.
        return when (type) {
            0 -> "safeUseCardDisplayDao, has error: " + error.message
            1 -> "getPackageInfo, exception: $error"
            else -> "cancelJob failed: " + error.message
        }
    }
}
