package selrilio

/**
 * Told when an animation line leaves the effect.
 */
fun interface AnimPopListener {
    fun onPop(key: String)
}
