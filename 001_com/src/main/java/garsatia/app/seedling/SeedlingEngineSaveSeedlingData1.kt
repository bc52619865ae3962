package garsatia.app.seedling

/**
 * Supplies the current page id of the engine's seedling.
 */
internal class SeedlingEngineSaveSeedlingData1(private val engine: SeedCardEngine) : () -> Any? {
    override fun invoke(): Any? {
        // Null when the engine has no seedling yet.
        return engine.seedling?.currentPageId
    }
}
