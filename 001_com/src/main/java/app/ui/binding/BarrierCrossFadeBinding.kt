/*
 * A variable node: it wraps a name token and sends visitors to visitVariable.
 */
package app.ui.binding

class BarrierCrossFadeBinding(val name: FadeSwitchTrailingBinding) : CardIdUtils() {

    override fun <R> accept(visitor: BriefResult<R>): R {
        return visitor.visitVariable(this)
    }
}
