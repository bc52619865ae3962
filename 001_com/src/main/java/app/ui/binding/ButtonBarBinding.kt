/*
 * Holds the scanning state for one expression string. startIndex marks where the current lexeme
 * began and current is the next unread index, so addToken records source[startIndex, current) as a
 * token with an optional BigDecimal literal. advance consumes one character, match consumes one
 * only when it equals expected, and peek looks ahead without moving, returning Char.MIN_VALUE past
 * the end.
 */
package app.ui.binding

import com.coe.expr.internal.TokenType

import java.math.BigDecimal
import java.math.MathContext
import java.util.ArrayList

class ButtonBarBinding constructor(val source: String, val mathContext: MathContext) {
    var startIndex = 0
    var current = 0
    val tokens = ArrayList<FadeSwitchTrailingBinding>()

    fun addToken(type: TokenType, literal: BigDecimal?) {
        val text = source.substring(startIndex, current)
        tokens.add(FadeSwitchTrailingBinding(type, text, literal))
    }

    fun advance() = source[current++]

    fun match(expected: Char): Boolean {
        if (current >= source.length) return false
        if (source[current] != expected) return false
        current++
        return true
    }

    fun peek(): Char =
        if (current >= source.length) Char.MIN_VALUE else source[current]

    companion object {
        @JvmStatic
        fun isDigitOrDot(c: Char) = c == '.' || c in '0'..'9'

        /**
         * An 'e' or 'E' counts when c1 is a digit or dot and c2 is a digit, dot or sign. A sign
         * counts when c1 is 'e' or 'E' and c2 is a digit or dot, so ('+', 'e', '3') is true.
         */
        @JvmStatic
        fun isNumberPart(c: Char, c1: Char, c2: Char) =
            isDigitOrDot(c) || c == '.' || if (c == 'e' || c == 'E') {
                isDigitOrDot(c1) && (isDigitOrDot(c2) || c2 == '+' || c2 == '-')
            } else (c == '+' || c == '-') && (c1 == 'e' || c1 == 'E') && isDigitOrDot(c2)

        @JvmStatic
        fun isIdentifierStart(c: Char) = c in 'a'..'z' || c in 'A'..'Z' || c == '_'
    }
}
