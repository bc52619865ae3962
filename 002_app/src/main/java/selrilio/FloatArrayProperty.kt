/*
 * FloatArray equality is by reference, so any new array notifies.
 */
package selrilio

class FloatArrayProperty(
    param: SelriLio<FloatArray>,
    update: PropertyUpdater
) : AnimatedValue<FloatArray>(param, update)
