package scene

/**
 * A provider scene's code name, as ConfigLambdaHandler writes it into logs ("code(name)"). No file of
 * the tree gives the table of scene codes, so no name is known and a code reads as itself.
 */
object ProviderScene {
    fun nameOf(code: Int): String = code.toString()
}
