// Stand-in for the log levels of the vendor's common network library, which can't be had.
package com.heytap.common

enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
