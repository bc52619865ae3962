/*
 * A binary node holding an operator token and a right operand; visitors go to visitBinary.
 */
package app.ui.binding

class ConstraintSwitcherBinding(
    val operator: FadeSwitchTrailingBinding,
    val right: CardIdUtils
) : CardIdUtils() {

    override fun <R> accept(visitor: BriefResult<R>): R {
        return visitor.visitBinary(this)
    }
}
