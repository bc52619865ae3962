package app

/**
 * Type 0 prints the whole map, any other type only its values.
 */
class MapLog(private val type: Int, private val map: HashMap<*, *>) : () -> String {
    override fun invoke(): String {
        return when (type) {
            0 -> "preUnzipCardResource: $map"
            else -> "invokeServiceDecision step3: invoke each dp: ${map.values}"
        }
    }
}
