package healthview

class MoreToggleRunnable(
    private val healthAdapter: HealthAdapter,
    private val header: Boolean,
    count: MoreToggleCallback
) : Runnable {
    private val count: Function0<Unit> = count

    override fun run() {
        // When the adapter has no expand callback, the row update never runs.
        healthAdapter.expandCallback?.invoke(header, count)
    }
}
