package teltavel.display

import com.oplus.ums.common.env.UmsEnv

/**
 * Sizes of the brief's cards, from the screen: a 2x4 (medium) card spans the screen's width less
 * a 16 dp margin on each side and is half as high as it is wide.
 */
object TeltaVelCardProfile {
    private const val SIDE_MARGIN_DP = 16

    fun getCardWidth2x4(): Int {
        val metrics = UmsEnv.applicationContext.resources.displayMetrics
        return metrics.widthPixels - 2 * (SIDE_MARGIN_DP * metrics.density).toInt()
    }

    val mediumCardWidth: Int
        get() = getCardWidth2x4()

    val mediumCardHeight: Int
        get() = getCardWidth2x4() / 2
}
