/*
 * Hands the expand flag and row update to the adapter's expand callback; nothing happens without
 * one.
 */
package healthview

class MoreToggleRunnable(
    private val healthAdapter: HealthAdapter,
    private val expand: Boolean,
    update: MoreToggleCallback
) : Runnable {
    private val update: Function0<Unit> = update

    override fun run() {
        healthAdapter.expandCallback?.invoke(expand, update)
    }
}
