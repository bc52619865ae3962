package garsatia.app.seedling

/**
 * Runs the hide action prepared in onHide.
 */
internal class SeedlingCardImplOnHide1(private val doAction: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Runs the prepared action; any value it returns is dropped.
        doAction()
    }
}
