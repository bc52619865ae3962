/*
 * Runs blocks once the user has unlocked the device. runWhenUnlocked runs a block at once when the
 * user is already unlocked. Otherwise it queues the block and registers one receiver for
 * ACTION_USER_UNLOCKED, which unregisters itself and then runs every queued block.
 */
package user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserManager
import garsatia.app.groupcard.CardGroupSdk
import java.util.concurrent.CopyOnWriteArrayList

/** Whether the user unlocked the device since it started, and work that waits for that. */
object UserStateHelper {

    private val pending = CopyOnWriteArrayList<() -> Unit>()
    private var receiverRegistered = false

    fun isUserUnlocked(): Boolean = runCatching {
        // A missing service or any failure counts as unlocked, so the block runs at once instead
        // of waiting.
        CardGroupSdk.appContext.getSystemService(UserManager::class.java)?.isUserUnlocked ?: true
    }.getOrDefault(true)

    /** Runs [block] once the user unlocks, or now when that already happened. */
    @Synchronized
    fun runWhenUnlocked(block: () -> Unit) {
        if (isUserUnlocked()) {
            block()
            return
        }
        pending.add(block)
        if (!receiverRegistered) {
            receiverRegistered = true
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val blocks = synchronized(this@UserStateHelper) {
                        // Clearing the flag under the lock means the queue is drained once, even
                        // when both the broadcast and the direct call below arrive.
                        if (!receiverRegistered) return
                        receiverRegistered = false
                        context.unregisterReceiver(this)
                        pending.toList().also { pending.clear() }
                    }
                    blocks.forEach { it() }
                }
            }
            CardGroupSdk.appContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
            // Checks again after registering, because an unlock between the first check and the
            // registration sends no broadcast to this receiver; calling onReceive directly drains
            // the queue in that case.
            if (isUserUnlocked()) {
                receiver.onReceive(CardGroupSdk.appContext, Intent(Intent.ACTION_USER_UNLOCKED))
            }
        }
    }
}
