package cloud

/**
 * Envelope of a capability server reply: a status code with its message and trace id, and the
 * data. Code 0 is success; other codes (for example 1101404, nothing found) are the server's
 * errors.
 */
data class CloudResponse<T>(
    val code: Int = -1,
    val message: String? = null,
    val traceId: String? = null,
    val data: T? = null
) {
    val isSuccess: Boolean
        get() = code == 0
}
