package selrilio

/** An animated parameter's current value: read, set, or set and reported to its updater. */
interface AnimatedProperty<T> {
    fun getValue(): T

    fun setValue(value: T)

    fun setAndNotify(value: T)
}
