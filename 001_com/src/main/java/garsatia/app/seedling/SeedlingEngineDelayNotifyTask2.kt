package garsatia.app.seedling

/**
 * Lazily creates the delayed notify task of a [SeedCardEngine].
 */
internal class SeedlingEngineDelayNotifyTask2(private val engine: SeedCardEngine) :
    () -> DelayNotifyTask {
    override fun invoke(): DelayNotifyTask {
        // Each call builds a new task bound to this engine; any caching belongs to the lazy
        // holder.
        return DelayNotifyTask(engine)
    }
}
