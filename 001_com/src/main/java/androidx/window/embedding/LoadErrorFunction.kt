/*
 * Maps an input by case index: index 0 casts it to EmbeddingBackend and returns it, while any
 * other index logs the Throwable's message and returns Unit.
 */
package androidx.window.embedding

class LoadErrorFunction(val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                input as EmbeddingBackend
            }

            else -> {
                CardErrorLog.error(
                    "loadSeedingCardConfigs: e = ",
                    (input as Throwable).message,
                    "SeedingCardProviderProxy"
                )
                Unit
            }
        }
    }
}
