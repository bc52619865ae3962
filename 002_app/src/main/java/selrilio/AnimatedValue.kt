/*
 * Holds one value, starting at the parameter's default; setAndNotify skips equal values and
 * otherwise stores it and sends it to the updater by name.
 */
package selrilio

abstract class AnimatedValue<T>(
    private val param: SelriLio<T>,
    private val update: PropertyUpdater,
) : AnimatedProperty<T> {
    private var value = param.defaultValue
    override fun getValue(): T {
        return value
    }

    override fun setValue(value: T) {
        this.value = value
    }

    override fun setAndNotify(value: T) = if (getValue() == value) {
    } else {
        setValue(value)
        update.putValue(param.name, value as Any)
    }
}
