package com.oplus.ums.groupcard.defaultservice

/**
 * Where the default services config was last read from.
 */
interface ServiceConfigSource
