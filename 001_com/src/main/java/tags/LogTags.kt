package tags

import logging.DiagnosticLog

/** The log that the smart engine's callbacks write to, under the caller's tag. Written from its callers. */
object LogTags {
    val logger: DiagnosticLog
        get() = DiagnosticLog
}
