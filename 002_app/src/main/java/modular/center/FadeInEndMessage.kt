/*
 * Gives the fixed log text for the end of the fade-in, used by FadeInBlurListener.
 */
package modular.center

//渐入动画结束的logMessage
object FadeInEndMessage : Function0<String> {
    override fun invoke() = "fadeInAndBlurAnim onEnd."
}
