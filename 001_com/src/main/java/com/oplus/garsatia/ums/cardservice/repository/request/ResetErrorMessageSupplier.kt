package com.oplus.garsatia.ums.cardservice.repository.request

/**
 * Builds a log message from [error]; [type] selects the message.
 */
class ResetErrorMessageSupplier(private val error: Throwable, private val type: Int) : () -> String {

    override fun invoke(): String {
        // Type 0 ends with a period; any other type gives the file-update text.
        return when (type) {
            0 -> "safeUseCardDisplayDao, reset db error: " + error.message + "."
            else -> "onFileUpdated failure out. error info : " + error.message
        }
    }
}
