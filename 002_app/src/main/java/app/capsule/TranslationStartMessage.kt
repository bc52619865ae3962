/*
 * Fixed log-message supplier for Logger2.log when the X translation starts.
 */
package app.capsule

internal object TranslationStartMessage : () -> String {
    override fun invoke(): String = "translationXAnimator: start"
}
