// Stand-in for the vendor OS's token service, which only the vendor's devices have: a fetch answers that
// this device has none (code 0, no token).
package com.oplus.nearx.ostoken

import android.content.Context

class TokenFetchTask(private val context: Context, private val callback: (ApiResult) -> Unit) : Runnable {
    override fun run() {
        callback(ApiResult(0, "no OS token service on this device", null))
    }
}
