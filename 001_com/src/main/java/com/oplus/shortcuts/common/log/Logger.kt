package com.oplus.shortcuts.common.log

/** The same facade as [Logger3], under the name that the player and widget code uses. */
typealias Logger = Logger3
