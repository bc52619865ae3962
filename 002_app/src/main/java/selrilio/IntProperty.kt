/*
 * Int-valued animated property; equal ints set by setAndNotify are ignored.
 */
package selrilio

class IntProperty(
    param: SelriLio<Int>,
    update: PropertyUpdater
) : AnimatedValue<Int>(param, update)
