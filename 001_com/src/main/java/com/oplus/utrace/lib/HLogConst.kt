package com.oplus.utrace.lib

/**
 * Limits of the hlog settings that the cloud may set.
 */
object HLogConst {
    /** Allowed size of one log file, in MB. */
    val LOG_FILE_SIZE_MB_RANGE = 1..50
}
