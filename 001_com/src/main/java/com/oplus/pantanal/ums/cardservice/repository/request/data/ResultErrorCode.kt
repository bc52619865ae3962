package com.oplus.pantanal.ums.cardservice.repository.request.data

/**
 * The result that the card request service puts under "code" in the message it answers with.
 */
enum class ResultErrorCode(val code: Int) {
    SUCCESS(0),
    PERMISSION_DENY(1),
    NOT_SUPPORT(2),
    SERVER_EXCEPTION(3);

    fun value(): Int = code
}
