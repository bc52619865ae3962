// Written from its callers: the OS token SDK's token cache and the thread its fetches run on.
package com.oplus.nearx.ostoken

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TokenManager {
    /** The token last fetched, null until one is. */
    @JvmStatic
    @Volatile
    var cachedToken: String? = null

    @JvmStatic
    val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
}
