package garsatia.exception

import androidx.annotation.Keep

/**
 * Not yet implemented exception
 *
 * @constructor Instantiates a new Not yet implement exception.
 *
 * @param message the message
 */
@Keep
class NotYetImplementException(message: String?) : RuntimeException("$MSG_NOT_IMPLEMENTED + $message") {

    /**
     * The message follows this prefix after a literal " + ", and a null message prints as "null".
     */
    companion object {
        private const val MSG_NOT_IMPLEMENTED = "\nNOT YET IMPLEMENTED! "
    }
}
