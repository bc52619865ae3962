/*
 * Gives the fixed log text for a cancelled fade-in, used by FadeInBlurListener.
 */
package modular.center

object FadeInCancelMessage : Function0<String> {
    override fun invoke() = "fadeInAndBlurAnim onCancel."

}
