package com.oplus.ums

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Waits (up to 10 s) until something observes [uri]. The decision centres start watching their provider on a thread of
 * their own when the first entrance registers, after they answer it at once; a change sent before they watch goes unseen.
 */
fun awaitObserved(uri: String) {
    val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
    val end = System.currentTimeMillis() + 10_000
    while (resolver.getContentObservers(Uri.parse(uri)).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
}

/** Runs the main looper until [check] holds, failing the test after [millis] (10 s unless given). */
fun awaitTrue(what: String, millis: Long = 10_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!check()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
