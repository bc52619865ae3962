package garsatia.app.groupcard

import android.graphics.Bitmap

/**
 * A child card as the host keeps it between two creations of the group card: the card's identity
 * (see CardIdentity), its last UI data and, on request, a picture of it.
 */
data class GroupChildCardDataInfo(
    val cardIdentity: String,
    val uiData: String? = null,
    val screenShot: Bitmap? = null,
)
