package com.oplus.ums

/**
 * Handed to [BasePrimaryServiceImp] for its component calls.
 */
object ComponentInvoker
