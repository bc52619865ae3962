/*
 * Gives the fixed log text for the end of the fade-out, used by FadeOutBlurListener.
 */
package modular.center

//渐出动画结束的logMessage
object FadeOutEndMessage : Function0<String> {
    override fun invoke() = "fadeOutAndBlurAnim onEnd."
}
