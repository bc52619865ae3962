/*
 * Float-valued animated property; change detection uses Float equality.
 */
package selrilio

class FloatProperty(
    param: SelriLio<Float>,
    update: PropertyUpdater
) : AnimatedValue<Float>(param, update)
