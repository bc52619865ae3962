/*
 * Supplies the fixed log text for the fade-scale end listener.
 */
package app.capsule

internal object FadeScaleEndMessage : () -> String {
    override fun invoke() = "FadeScaleAnimation onEnd"
}
