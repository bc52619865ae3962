package util

import android.os.Bundle

/**
 * Builds the result bundles that the lite-card callbacks hand back to the card host.
 */
object CardAction {

    @JvmStatic
    fun createResult(key: String, value: Int): Bundle = Bundle().apply { putInt(key, value) }
}
