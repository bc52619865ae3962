package signtool

import java.util.logging.Logger

/** The log of the upk signing tool's checks. */
object SignUpkLog {
    @JvmStatic
    val logger: Logger = Logger.getLogger("SignUpkLog")
}
