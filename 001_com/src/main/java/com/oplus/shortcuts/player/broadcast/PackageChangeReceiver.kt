/*
 * A receiver that can be made only through get. get registers it on the application context for
 * added, replaced and removed package broadcasts, narrowed to the literal package name
 * SHORTCUTS_PACKAGE. It returns the receiver, so the caller can unregister it later.
 */
package com.oplus.shortcuts.player.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PatternMatcher
import com.oplus.shortcuts.common.log.Logger3
import compat.ReceiverCompat

/**
 * Watches the shortcuts app, which serves the news, being installed, replaced or removed, and hands
 * each such action to [onPackageChanged].
 */
class PackageChangeReceiver private constructor(private val onPackageChanged: (String) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action is ignored.
        val action = intent.action ?: return
        Logger3.i(TAG, "onReceive: $action ${intent.data}")
        onPackageChanged(action)
    }

    companion object {
        private const val TAG = "PackageChangeReceiver"
        private const val SHORTCUTS_PACKAGE = "com.coloros.shortcuts"

        /** Registers a receiver on the application context and returns it. */
        fun get(context: Context, onPackageChanged: (String) -> Unit): PackageChangeReceiver {
            val receiver = PackageChangeReceiver(onPackageChanged)
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                // Package broadcasts carry a package: data URI, so the filter needs this scheme to
                // match them.
                addDataScheme("package")
                // A literal match narrows the filter to that exact package name.
                addDataSchemeSpecificPart(SHORTCUTS_PACKAGE, PatternMatcher.PATTERN_LITERAL)
            }
            // Registering on the application context keeps the receiver from being tied to a
            // shorter-lived context.
            ReceiverCompat.registerReceiver(context.applicationContext ?: context, receiver, filter)
            return receiver
        }
    }
}
