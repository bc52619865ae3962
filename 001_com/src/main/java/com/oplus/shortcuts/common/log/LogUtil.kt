package com.oplus.shortcuts.common.log

/** The same facade as [Logger3], under the name that the toast code uses. */
typealias LogUtil = Logger3
