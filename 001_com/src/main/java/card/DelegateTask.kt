package card

/**
 * 按 [kind] 选择并执行针对 [target] 的操作。Kinds 0-2 (media3's video sink listener and Guava's future
 * cancellation by their internal names, and a card widget helper's refresh, which exists nowhere) are not built:
 * only CardServiceImpl makes this, with kind 3.
 */
class DelegateTask(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * kind picks the cast and the call; any unknown kind treats target as a no-argument function.
     */
    override fun run() {
        when (kind) {
            else -> (target as Function0<*>).invoke()
        }
    }
}
