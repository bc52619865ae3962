/*
 * Supplies the fixed log text for the fade-scale start listener.
 */
package app.capsule

internal object FadeScaleStartMessage : () -> String {
    override fun invoke() = "FadeScaleAnimation onStart"
}
