/*
 * Closes a ContentProviderClient either now or two minutes later, depending on the shared
 * closeAllowed flag. While the flag is true, closing waits on the main dispatcher and the flag is
 * then cleared, so calls made after the first delay ends close immediately.
 */
package com.oplus.pantanal.ums.cardservice

import android.content.ContentProviderClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

object ContentProviderClientUtil {
    @JvmStatic
    fun delayCloseContentProviderClient(contentProviderClient: ContentProviderClient?) {
        // while the flag is still set, closing is postponed by two minutes
        if (closeAllowed.compareAndSet(true, true)) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(2 * 60 * 1000L)
                closeAllowed.compareAndSet(true, false)
                contentProviderClient?.close()
            }
        } else {
            contentProviderClient?.close()
        }
    }

    val closeAllowed = AtomicBoolean(true)
}
