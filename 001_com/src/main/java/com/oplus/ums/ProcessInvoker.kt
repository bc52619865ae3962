package com.oplus.ums

/**
 * Handed to [BasePrimaryServiceImp] for its process calls.
 */
object ProcessInvoker
