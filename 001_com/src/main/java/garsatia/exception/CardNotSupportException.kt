package garsatia.exception

import androidx.annotation.Keep

/**
 * No support exception for card
 */
@Keep
class CardNotSupportException : RuntimeException {

    /**
     * Instantiates a new Card not support exception.
     *
     * @param message the message
     */
    constructor(message: String?) : super("$MSG_NOT_SUPPORT + $message")

    /**
     * Instantiates a new Card not support exception.
     */
    constructor() : super(MSG_NOT_SUPPORT)

    /**
     * Instantiates a new Card not support exception.
     *
     * @param cause the cause
     */
    constructor(cause: Throwable?) : super(cause)

    /**
     * Instantiates a new Card not support exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause)

    /**
     * The message-only constructor joins this prefix, a literal " + ", then the message, so "X"
     * reads "...CARD is:  + X"; a null message prints "null". The two-argument constructor drops
     * the prefix.
     */
    companion object {
        private const val MSG_NOT_SUPPORT = "\nCARD NOT SUPPORT ! NOT SUPPORT CARD is: "
    }
}
