/*
 * Gives the fixed log text for the start of the fade-in, used by FadeInBlurListener.
 */
package modular.center

object FadeInStartMessage : Function0<String> {
    override fun invoke() = "fadeInAndBlurAnim onStart."
}
