package app.capsule

import android.animation.Animator
import app.card.EngineCallback

/**
 * The status-bar capsule's view as its presenter and host see it: a card template view that also
 * takes the capsule's size, display model, camera-hole geometry and show or hide transitions.
 */
interface CapsuleContract : EngineCallback {
    fun updateCapsuleSize(newWidth: Int, newHeight: Int, animated: Boolean)

    fun isWidthChanging(): Boolean

    fun updateDisplayModel(displayModel: StatusBarCapsuleData, allComponents: Boolean, onlyBackground: Boolean)

    fun capsuleDisappearAnimationStart(disappearIndex: Int)

    fun capsuleDisplayAnimationStart(displayIndex: Int)

    fun getCapsuleTransitionAnimatorSet(type: String?): Animator?

    fun maskSensitiveInformation(mask: Boolean)

    fun setCameraHeight(height: Float)

    fun setCameraTopMargin(margin: Float)

    fun setDisplayMode(mode: Int)
}
