/*
 * Fixed log-message supplier for Logger2.log when the X translation ends.
 */
package app.capsule

internal object TranslationEndMessage : () -> String {
    override fun invoke(): String = "translationXAnimator: end"
}
