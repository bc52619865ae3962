/*
 * Bundles an Application with three insertion-ordered, untyped maps that callers read and fill.
 */
package com.garsatia.teltavel.main

import android.app.Application

class TeltaVelCacheHolder(
    val application: Application
) {
    val cardCache = LinkedHashMap<Any?, Any?>()
    val headerCache = LinkedHashMap<Any?, Any?>()
    val viewCache = LinkedHashMap<Any?, Any?>()
}
