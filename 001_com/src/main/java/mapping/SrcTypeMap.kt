package mapping

/** A service package's type as the server names it, and its service type here (as the switch helpers map it). */
object SrcTypeMap {
    @JvmField
    val stringToSrcTypeMap: Map<String, Int> = mapOf("seedling" to 100, "rpk" to 1, "apk" to 2)
}
