package garsatia.app.seedling

/**
 * Runs the show action prepared in onShow.
 */
internal class SeedlingCardImplOnShow1(private val doAction: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Runs the prepared show action and drops its result.
        doAction()
    }
}
