/*
 * Gives the fixed log text for a cancelled fade-out, used by FadeOutBlurListener.
 */
package modular.center

object FadeOutCancelMessage : Function0<String> {
    override fun invoke() = "fadeOutAndBlurAnim onCancel."

}
