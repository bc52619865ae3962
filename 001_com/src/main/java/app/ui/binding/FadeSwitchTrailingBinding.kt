/*
 * A scanned token: its type, the exact source text and an optional numeric literal, which toString
 * joins with spaces.
 */
package app.ui.binding

import com.coe.expr.internal.TokenType

import java.math.BigDecimal

class FadeSwitchTrailingBinding(
    val type: TokenType,
    val lexeme: String,
    literal: BigDecimal?
) {
    val literal: Any? = literal

    override fun toString() = "$type $lexeme $literal"
}
