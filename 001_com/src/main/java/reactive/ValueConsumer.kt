package reactive

/**
 * A callback that takes one value, as the handlers and listeners of the app pass values on.
 */
fun interface ValueConsumer<T> {
    fun accept(value: T)
}
