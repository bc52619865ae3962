/*
 * Gives the fixed log text for the start of the fade-out, used by FadeOutBlurListener.
 */
package modular.center

object FadeOutStartMessage : Function0<String> {
    override fun invoke() = "fadeOutAndBlurAnim onStart."
}
